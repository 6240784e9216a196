package lib.core.liboppo;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

import adcore.config.AdConfig;
import app.core.AdManager;
import app.callback.LoadCallback;
import adcore.provider.InterstitialProvider;
import app.util.AppUtil;
import app.util.Logger;

/**
 * Oppo功能扩展接口
 */
public class OppoExtendApi extends InterstitialProvider {

    /**
     * Each call builds a new full-screen interstitial for I_POS_ID2 and shows it as soon as it is
     * ready, and releases it once closed or failed. Nothing is kept in a field, and no caller
     * listener is notified.
     */
    public void showFullInterstitialAd() {

        // 获取广告参数
        AdConfig adConfig = AdManager.instance.store.get("oppo");
        if (adConfig == null) {
            Logger.error("无法读取后台广告位参数配置");
            return;
        }

        final InterstitialAd mInterstitialAd = new InterstitialAd((Activity) AppUtil.context, adConfig.get("I_POS_ID2"));
        mInterstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                Logger.info("oppo全屏插屏广告--加载完成");
                mInterstitialAd.showAd();
            }

            @Override
            public void onAdFailed(String s) {}

            @Override
            public void onAdFailed(int i, String s) {
                Logger.info("oppo全屏插屏广告请求失败，错误代码："+i+"，失败原因："+s);
                mInterstitialAd.destroyAd();
            }

            @Override
            public void onAdShow() {
                Logger.info("oppo全屏插屏广告--展示");
            }

            @Override
            public void onAdClick() {
                Logger.info("oppo全屏插屏广告--点击");
            }

            @Override
            public void onAdClose() {
                Logger.info("oppo全屏插屏广告--关闭");
                mInterstitialAd.destroyAd();
            }
        });


        Logger.info("oppo全屏插屏广告--开始加载");
        mInterstitialAd.loadAd();
    }

    @Override
    public void onInit(LoadCallback loadCallback) {

    }
}
