/*
 * Stand-in for the host game's activity (KENG_ACTIVITY): the game itself is not rebuilt, this is a
 * plain screen that says the game has started, registers itself as the SDK's current activity and,
 * as a game does, sets the listeners that hear the outcome of purchases and the rewards of reward
 * videos, logging what they hear, and forwards its lifecycle to the SDK's plugins.
 */
package game.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import adcore.listener.RewardListener;
import app.core.AdManager;
import app.host.AppHost;
import app.plugin.ActivityDelegate;
import app.util.AppUtil;
import app.util.Logger;
import sdk.callback.PayListener;

public class GameActivity extends Activity {
    private final ActivityDelegate plugins = ActivityDelegate.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("游戏已开始");
        text.setTextSize(24);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        AdManager.instance.rewardListener = new RewardListener() {
            @Override
            public void onDataResuest() {
                Logger.info("game: reward video requested");
            }

            @Override
            public void onShow() {
                Logger.info("game: reward video playing");
            }

            @Override
            public void onReward() {
                Logger.info("game: reward");
            }

            @Override
            public void onError(int code, String msg) {
                Logger.info("game: reward video error " + code + " " + msg);
            }
        };
        AppUtil.setCurrentActivity(this);
        if (AppHost.payListener == null) {
            AppHost.payListener = new PayListener() {
                @Override
                public void onPostPay(boolean ok, int payId) {
                    Logger.info("game: pay " + payId + (ok ? " paid" : " not paid"));
                }

                @Override
                public void onPostError(int code, String msg) {
                    Logger.info("game: pay error " + code + " " + msg);
                }
            };
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        plugins.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        plugins.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugins.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        plugins.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        plugins.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plugins.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugins.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        plugins.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
