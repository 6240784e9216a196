/*
 * Start screen that lets the player into the game only once an agreement checkbox is ticked. The
 * box starts checked when the stored GameStartActivty value is 1, which tryStartGame writes once
 * the user starts with the box ticked. Both start controls and a successful login run
 * tryStartGame, which either opens the KENG_ACTIVITY screen and finishes or shows a reminder
 * dialog. The remaining controls open the user and privacy agreement pages or exit.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.ui.DialogHelper;
import app.account.ui.WebPage;
import app.callback.LoadCallback;
import app.core.GameSdk;
import app.debug.FullscreenActivity;
import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.util.AppUtil;

public class GameStartActivity extends FullscreenActivity {
    public TextView startText;
	public Button loginButton;
    public Button exitButton;

    public GameStartActivity() {
    }

    /**
     * Reads the checkbox from the current layout on each call, so it reflects the latest tap.
     */
    public Boolean isAgreementChecked() {
        CheckBox ch =  this.findViewById(ResId.cheakbox);
        return ch.isChecked();
    }

    /***
     * 已同意协议时启动游戏界面
     *
     */
    public static void tryStartGame(GameStartActivity activity) {
        if(activity.isAgreementChecked()) {
            // 已经同意协议
            AccountStore.putInt("GameStartActivty", 1);
            AppUtil.startActivityByName(AppUtil.getMetaString("KENG_ACTIVITY"));
            activity.finish();
        } else {
            // 还未同意协议
            // 显示一个弹窗。
            DialogHelper.show("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as the current activity before the layout is set.
        AppUtil.setCurrentActivity(this);
        // The layout depends on orientation, and both layouts need every id looked up below.
        this.setContentView(AppUtil.isLandscape()? ResLayout.v2_gamestart_hor:ResLayout.v2_gamestart);
        this.startText =  this.findViewById(ResId.startgame2);
        loginButton =   this.findViewById( ResId.loginview_login );
        exitButton =  this.findViewById(  ResId.loginview_exit );
        loginButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {
                // On login success the game starts as from 开始游戏. Errors are ignored, and the screen stays.
                GameSdk.instance.checkLoginHandlers(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                        // 开始游戏
                        GameStartActivity.tryStartGame(GameStartActivity.this);
                    }

                    @Override
                    public void onError(int code,String message){

                    }
                });
            }
        });
        exitButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {
                AppUtil.exitGame();
            }
        });

        // 用户协议按钮
        TextView userAgreementText = (TextView)this.findViewById(ResId.sxk_public);
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                WebPage.open("file:///android_asset/sxk_public.html", "游戏用户协议");
            }
        });
        // 隐私协议按钮
        TextView privacyText = (TextView)this.findViewById(ResId.sxk_private);
        privacyText.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                WebPage.open("file:///android_asset/sxk_private.html", "游戏隐私协议");
            }
        });

        // 开始游戏文字按钮
        this.startText.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                // The text and image start controls both go through tryStartGame, so the checkbox
                // gate applies to each.
                GameStartActivity.this.tryStartGame(GameStartActivity.this);
            }
        });
        // 开始游戏按钮
        ImageView startGame=(ImageView)this.findViewById(ResId.startgame);
        startGame.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                GameStartActivity.this.tryStartGame(GameStartActivity.this);
            }
        });

        CheckBox ch= this.findViewById(ResId.cheakbox);

        // Only a stored 1 pre-checks the box; any other value leaves it unchecked.
        ch.setChecked(AccountStore.getInt("GameStartActivty")==1);
    }
}
