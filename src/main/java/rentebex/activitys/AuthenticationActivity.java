/*
 * Runs the first-launch privacy-agreement step that comes before the game screen. onCreate sets up
 * the payment plugins, registers a banner-backed SdkBinder and builds a PermissionRequester whose
 * onFinish passes true into handleAgreement. checkAgreement may skip ahead based on AppHost state;
 * otherwise it shows the privacy page, whose Agree button starts the permission requests and whose
 * Disagree button passes false into handleAgreement. handleAgreement then goes through
 * launchGameStart to either the KENG_ACTIVITY screen or GameStartActivity. The permission and
 * activity result callbacks forward to the requester that onCreate created.
 */
package rentebex.activitys;

import android.content.Intent;
import android.os.Bundle;

import app.account.ui.DialogHelper;
import app.account.ui.PrivacyDialog;
import app.account.ui.WebPage;
import app.callback.AgreementCallback;
import app.callback.AuthCallback;
import app.core.GameSdk;
import app.debug.BannerAd;
import app.debug.FullscreenActivity;
import app.host.AppHost;
import app.host.SdkBinder;
import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.support.PermissionItem;
import app.support.PermissionRequester;
import app.util.AppUtil;
import app.util.Logger;

import java.util.ArrayList;

public class AuthenticationActivity extends FullscreenActivity {
   /**
    * Created in onCreate. The two result callbacks at the bottom call into it, so it has to exist
    * before any permission or activity result arrives.
    */
   public PermissionRequester permissionRequester;



    /***
     * 处理协议同意/不同意/拒绝
     * @param isAgreement 是否同意
     */
    public final void handleAgreement(Boolean isAgreement ){
        // A null isAgreement throws NullPointerException when it is unboxed here. When either meta
        // flag is "use", the game starts at once. Otherwise a PrivacyDialog opens, and its confirm
        // and cancel both go on to the game, so neither choice blocks entry.
        if (isAgreement) {
            if(AppUtil.getMetaValue("CYMEZO_INIT_PAY_CORE", "unuse").equals("use") ||
                    AppUtil.getMetaValue("NOT_AUTO_AUTHENTICATION", "unuse").equals("use")){
                launchGameStart();
                finish();
            }else{
                final PrivacyDialog privacyDialog = new PrivacyDialog(new AuthCallback() {
                    @Override
                    public void onAuthentication() {
                        AuthenticationActivity.continueToGame(AuthenticationActivity.this);
                        AuthenticationActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        AuthenticationActivity.continueToGame(AuthenticationActivity.this);
                        AuthenticationActivity.this.finish();
                    }
                });
                // The dialog's checkbox is preset from isAgreement, which is always true on this
                // branch.
                privacyDialog.getCheckBox(ResId.cheakbox).setChecked(isAgreement);
            }
            // Runs on both sub-branches, after launchGameStart and finish or after the dialog has
            // been created.
            AppHost.onAgreed(this);
        } else {
            // On refusal, AUTHENTICATION_EXIT set to "use" quits the game. Otherwise a reminder
            // dialog appears and this activity stays open.
            if(AppUtil.getMetaValue("AUTHENTICATION_EXIT", "unuse").equals("use")){
                AppUtil.exitGame();
            } else {
                DialogHelper.show("温馨提示", "请详细阅读并同意用户隐私协议，才能开始游戏哟。");
            }
        }
    }

    public final void launchGameStart() {
        // With NOT_AUTO_AUTHENTICATION, GameStartActivty is stored as 1, the same key
        // GameStartActivity reads to pre-check its box, and the screen named by KENG_ACTIVITY
        // opens. Otherwise GameStartActivity opens and this method does not finish the activity;
        // its callers call finish afterwards.
        if(AppUtil.getMetaValue("NOT_AUTO_AUTHENTICATION", "unuse").equals("use")) {
            AccountStore.putInt("GameStartActivty", 1);
            AppUtil.startActivityByName(AppUtil.getMetaString("KENG_ACTIVITY"));
            this.finish();
        }else{
            AppUtil.startActivityByName("rentebex.activitys.GameStartActivity");
        }
    }

    /**
     * Static wrapper so the anonymous callbacks can start the game through this activity.
     */
    public static void continueToGame(AuthenticationActivity activity){
        activity.launchGameStart();
    }

    /**
     * Static wrapper used by the permission and agreement callbacks to reach handleAgreement.
     */
    public static void setAgreement(AuthenticationActivity activity, Boolean isAgreement){
        activity.handleAgreement(isAgreement);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.rentebex_authentication);
        AppUtil.setCurrentActivity(this);
        // Payment setup runs here only when CYMEZO_INIT_PAY_CORE is not "use".
        if(!AppUtil.getMetaValue("CYMEZO_INIT_PAY_CORE", "unuse").equals("use")) {
            PaymentManager.initPlugins(GameSdk.pluginSettings.pluginNames.get());
        }

        // Wraps a BannerAd bound to this activity and registers it globally through AppUtil.
        SdkBinder adBinder = new SdkBinder(new BannerAd(this));
        AppUtil.setSdkBinder(adBinder);
        ArrayList<PermissionItem> items = new ArrayList<PermissionItem>();
        // Each item holds a display name, the Android permission, the rationale text and a request
        // code: 101 for phone state and 100 for storage.
        items.add(new PermissionItem(
                "电话",
                "android.permission.READ_PHONE_STATE",
                "为保障您正常使用本游戏的服务，确保游戏服务功能的正常运行，优化游戏产品体验，保障您的账号安全，我们会收集您的设备信息、网络身份识别信息和网络环境信息，包括设备ID、设备类型和版本、系统版本、IP地址、MAC地址、应用ID、网络类型等信息。", 101));
        items.add(new PermissionItem(
                "存储空间",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "为保障您正常使用本游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们读写你的存储卡，以方便我们临时保存一些用户临时存档数据、以及游戏的扩展内容。", 100));

        this.permissionRequester = new PermissionRequester(this, items);
        // autoStart is set before the callback is attached. When the requester finishes, onFinish
        // passes true into handleAgreement.
        this.permissionRequester.autoStart = true;
        this.permissionRequester.callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onFinish() {
                Logger.info("权限应用");
                AuthenticationActivity.setAgreement(AuthenticationActivity.this, true);
            }
        };
    }

    // 检查是否已经同意
    public void checkAgreement(){
        // 检查是否启动了API服务
        if(AppHost.isApiEnabled()){
            // 已开启API服务
            if(AppHost.getAge() < 18 && !AppHost.isLoggedIn()) {
                // 未满18岁且未登录时不做处理
                return;
            } else {
                // This branch covers an enabled API with a user aged 18 or over or logged in. The
                // isNeedCymeZoLogin flag is stored when third-party login is "use", then the game
                // start screen opens and this activity finishes.
                if(AppUtil.getMetaValue("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")){
                    AccountStore.putInt("isNeedCymeZoLogin", 1);
                }
                // 启动游戏界面
                this.launchGameStart();
                this.finish();
                return;
            }
        } else {
            // 未开启任何API服务
            if(AppHost.isQuickLogin() || (AppUtil.getMetaString("USE_THIRD_PARTY_LOGINVIEW") != null && AppUtil.getMetaString("USE_THIRD_PARTY_LOGINVIEW").equals("showlogin"))){
                // 要进行了闪登
                setAgreement(this, true);
                return;
            }
        }

        // Reached only when no API service is enabled and neither quick login nor the "showlogin"
        // login view applies. Agree starts the permission requests and records
        // agreeToPrivacyAgreement as 1, and handleAgreement(true) then follows from the
        // requester's onFinish, not from here. Disagree goes straight to handleAgreement(false).
        AgreementCallback callback = new AgreementCallback() {
            @Override
            public Boolean onOk(DialogHelper dialog) {
                // 需要获取权限
                permissionRequester.start();;
                AccountStore.putInt("agreeToPrivacyAgreement", 1);
                return true;
            }

            @Override
            public Boolean onCancel(DialogHelper dialog) {
                AuthenticationActivity.setAgreement(AuthenticationActivity.this, false);
                return false;
            }
        };
        // 显示隐私协议
        WebPage.create("file:///android_asset/sxk_private.html", "游戏用户隐私协议", "同意", "不同意", callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requestCode is passed on; resultCode and data are not used.
        permissionRequester.onActivityResult(requestCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
