/*
 * Shows an OPPO splash ad 3000 ms after onInit, picking a landscape or portrait ad by the current
 * orientation. Each SDK callback is mapped onto the listener: dismissal becomes onClose, exposure
 * becomes onShow, a click becomes onClick, and the string-form failure becomes onError with code
 * 404. Missing config closes the page at once through onClose, both before scheduling and inside
 * the delayed task. onDestroy cancels the pending task and destroys whichever ad object was built.
 */
package lib.core.liboppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import adcore.config.AdConfig;
import app.core.AdManager;
import adcore.plugin.PluginInterface;
import adcore.listener.AdListener;
import adcore.provider.SplashProvider;
import app.util.AppUtil;
import app.util.Logger;

/**
 * 启屏广告
 */
public class StartAd extends SplashProvider implements PluginInterface {

    /**
     * Only one of mSplashAd and mLandSplashAd is built per run, chosen by orientation.
     */
    public SplashAd mSplashAd;
    public LandSplashAd mLandSplashAd;
    public SplashAdParams splashAdParams;
    public InitParams initParams;
    public Handler mHandler;

    @Override
    public void onInit(final AdListener splashListener) {

        // This early check makes the page close immediately instead of after the 3000 ms wait.
        if(AdManager.instance.store.get("oppo") == null){
            Logger.error("无法读取后台广告位参数配置");
            // 未获取到参数时直接触发页面关闭
            splashListener.onClose();
            return;
        }

        // 延迟后尝试展示开屏广告
        Logger.info("尝试展示开屏广告");
        // Handler() binds to the calling thread's Looper, so onInit must run on a thread that has
        // one. The splash request starts 3000 ms later, unless the activity is destroyed first.
        mHandler = new Handler();
        // The task builds the splash ad. The listener gets onClose if the config is absent when
        // the task runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Logger.info("oppo开屏广告开始初始化");

                // 获取广告参数
                final AdConfig adConfig = AdManager.instance.store.get("oppo");
                if (adConfig == null) {
                    Logger.error("无法读取后台广告位参数配置");
                    // 未获取到参数时直接触发页面关闭
                    splashListener.onClose();
                    return;
                }

                // 横屏时使用横版开屏广告
                if(AppUtil.isLandscape()){
                    Logger.info("Oppo横版普通开屏广告开始初始化");
                    // The landscape params are kept in a local, while the portrait branch stores
                    // its params in the splashAdParams field. Both set a 5000 ms fetch timeout.
                    SplashAdParams params = new SplashAdParams.Builder()
                            .setFetchTimeout(5 * 1000)
                            .setTitle(AppUtil.getAppName())
                            .setDesc("让更多人得到快乐")
                            .build();
                    // The landscape ad uses the StartH_POS_ID position from the same config.
                    mLandSplashAd = new LandSplashAd((Activity) AppUtil.context, adConfig.get("StartH_POS_ID"), new ISplashAdListener() {
                        // Dismissal ends the splash page through onClose.
                        @Override
                        public void onAdDismissed() {
                            Logger.info("oppo横版开屏广告关闭");
                            splashListener.onClose();
                        }

                        @Override
                        public void onAdShow() {
                            Logger.info("oppo横版开屏广告展示");
                            splashListener.onShow();
                        }

                        @Override
                        public void onAdClick() {
                            Logger.info("oppo横版开屏广告点击");
                            splashListener.onClick();
                        }

                        // The string-form onAdShow and the code-form onAdFailed are ignored. Only
                        // onAdFailed(String) reports a failure.
                        @Override
                        public void onAdShow(String s) { }

                        @Override
                        public void onAdFailed(String s) {
                            Logger.info("oppo横版开屏广告展示失败，失败原因："+s);
                            // The code is fixed at 404, and the position id is appended to the
                            // message. For example, the message "timeout" becomes
                            // "timeout，当前广告参数：" followed by the StartH_POS_ID value.
                            splashListener.onError(404, s + "，当前广告参数："+adConfig.get("StartH_POS_ID"));
                        }

                        @Override
                        public void onAdFailed(int code, String msg) { }
                    }, params);
                }
                // 否则使用竖版开屏广告
                else{
                    // The portrait branch uses the same timeout, title and description as the
                    // landscape branch.
                    splashAdParams = new SplashAdParams.Builder()
                            .setFetchTimeout(5 * 1000)
                            .setTitle(AppUtil.getAppName())
                            .setDesc("让更多人得到快乐")
                            .build();
                    // The portrait ad uses the Start_POS_ID position.
                    mSplashAd = new SplashAd((Activity) AppUtil.context, adConfig.get("Start_POS_ID"), new ISplashAdListener() {
                        @Override
                        public void onAdDismissed() {
                            Logger.info("oppo竖版开屏广告关闭");
                            splashListener.onClose();
                        }

                        @Override
                        public void onAdShow() {
                            Logger.info("oppo竖版开屏广告展示");
                            splashListener.onShow();
                        }

                        @Override
                        public void onAdClick() {
                            Logger.info("oppo竖版开屏广告点击");
                            // 点击后同时关闭启屏页面
                            splashListener.onClick();
                            // Only the portrait click also closes the page. A landscape click
                            // reports only onClick.
                            splashListener.onClose();
                        }

                        @Override
                        public void onAdShow(String s) { }

                        @Override
                        public void onAdFailed(String s) {
                            Logger.info("oppo竖版开屏广告展示失败，失败原因："+s);
                            splashListener.onError(404, s + "，当前广告参数："+adConfig.get("Start_POS_ID"));
                        }

                        @Override
                        public void onAdFailed(int code, String msg) { }
                    }, splashAdParams);
                }
            }
        },3000);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message, so the delayed task cannot build an ad after
        // destroy.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        // Each ad is destroyed independently, so whichever branch ran is released.
        if(mSplashAd != null){
            mSplashAd.destroyAd();
        }
        if(mLandSplashAd != null){
            mLandSplashAd.destroyAd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void onNewIntent(Intent intent) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    /**
     * The lifecycle hooks below need no work for the splash ad.
     */
    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }
}
