/*
 * Loads and plays an OPPO reward video, keeping one RewardVideoAd in mRewardVideoAd. onInit stores
 * the listener and calls onLoad. onShow plays a ready ad or starts a new load. A close or playback
 * error destroys the ad and reloads it at once. A reward destroys and reloads it 2000 ms after the
 * listener's onReward, unless the field has been replaced by then. The listener receives
 * onDataResuest, onError, onShow and onReward. The SDK's success, click and completion callbacks
 * are only logged or ignored.
 */
package lib.core.liboppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import adcore.config.AdConfig;
import app.core.AdManager;
import adcore.plugin.PluginInterface;
import adcore.listener.RewardListener;
import adcore.provider.RewardProvider;
import app.util.AppUtil;
import app.util.Logger;

/**
 * OPPO激励视频广告
 */
public class VideoSDK extends RewardProvider implements PluginInterface {

    /**
     * This field is replaced on every onLoad. The reward callback compares it by identity to
     * detect a newer ad.
     */
    public RewardVideoAd mRewardVideoAd;
    public RewardVideoAdParams rewardVideoAdParams;
    public RewardListener mAdListener;

    @Override
    public void onInit(RewardListener rewardListener) {
        // 初始化接口回传属性
        mAdListener = rewardListener;

        Logger.info("oppo视频广告开始初始化");
        onLoad();
    }

    @Override
    public Boolean isLoaded() {
        // Readiness comes from the SDK's isReady on the current ad, not from a flag kept here.
        return mRewardVideoAd != null && mRewardVideoAd.isReady();
    }

    @Override
    public void onLoad() {

        Logger.info("oppo视频广告开始加载");

        // 获取广告参数
        AdConfig adConfig = AdManager.instance.store.get("oppo");
        // Without config, the existing ad, if any, is left untouched.
        if (adConfig == null) {
            Logger.error("无法读取后台广告位参数配置");
            return;
        }

        // The previous ad, if any, is released and the old references dropped before the new ad
        // is built.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroyAd();
        }
        rewardVideoAdParams = null;
        mRewardVideoAd = null;

        // 初始化
        mRewardVideoAd = new RewardVideoAd(AppUtil.context, adConfig.get("VIDEOAD_ID"), new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                // A successful request is only logged. isLoaded asks the SDK directly.
                Logger.info("oppo视频--请求成功");
            }

            @Override
            public void onAdFailed(String s) {}

            @Override
            public void onAdFailed(int i, String s) {
                Logger.info("oppo视频广告请求失败，错误代码："+i+"，失败原因："+s);
                // A failed request is forwarded without a reload. The next onShow triggers a new
                // load.
                mAdListener.onError(i, s);
            }

            @Override
            public void onAdClick(long l) {
                Logger.info("oppo视频--点击");
            }

            @Override
            public void onVideoPlayStart() {
                Logger.info("oppo视频--开始播放");
                // The listener's onShow fires when playback starts.
                mAdListener.onShow();
            }

            // Completion is ignored. The reward arrives through onReward.
            @Override
            public void onVideoPlayComplete() {}

            @Override
            public void onVideoPlayClose(long l) {
                Logger.info("oppo视频--播放过程中被关闭");
                // A close triggers a reload without notifying the listener.
                mRewardVideoAd.destroyAd();
                onLoad();
            }

            @Override
            public void onVideoPlayError(String s) {
                Logger.info("oppo视频--播放错误，错误原因："+s);
                // Playback errors use the fixed code 404, with the position id appended to the
                // message.
                mAdListener.onError(404, s + "，当前广告参数："+adConfig.get("VIDEOAD_ID"));
                mRewardVideoAd.destroyAd();
                onLoad();
            }

            @Override
            public void onReward(Object... args) {
                Logger.info("oppo视频--播放成功，发放奖励");
                // The rewarded instance is captured so that the delayed reload can tell whether a
                // newer ad has taken its place.
                final RewardVideoAd rewarded = mRewardVideoAd;
                ((Activity) AppUtil.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reward is delivered first. The ad is destroyed and reloaded 2000 ms
                        // later, unless a close has already replaced it.
                        mAdListener.onReward();
                        // 延迟销毁广告后再重新加载
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If a close, an error or another onLoad replaced the ad within
                                // the 2000 ms, the newer ad is kept and not destroyed.
                                if (mRewardVideoAd != rewarded) return;
                                mRewardVideoAd.destroyAd();
                                // 重新加载广告
                                onLoad();
                            }
                        },2000);
                    }
                });
            }

            @Override
            public void onLandingPageOpen() {}

            @Override
            public void onLandingPageClose() {}
        });
        // The request uses a 3000 ms fetch timeout.
        rewardVideoAdParams = new RewardVideoAdParams.Builder().setFetchTimeout(3000).build();
        mRewardVideoAd.loadAd(rewardVideoAdParams);
        // Here onDataResuest is sent after loadAd has been called.
        mAdListener.onDataResuest();
    }

    @Override
    public void onShow() {
        Logger.info("oppo视频广告开始展示");
        if(isLoaded()){
            // Only a ready ad is shown. Otherwise a load starts and the caller must call onShow
            // again later.
            mRewardVideoAd.showAd();
        }
        else{
            // 检测到未加载视频时，加载视频
            onLoad();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("oppo视频广告销毁");
        // The ad is destroyed but the field keeps its reference, so isLoaded still calls isReady
        // on it.
        if(mRewardVideoAd != null){
            mRewardVideoAd.destroyAd();
        }
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
