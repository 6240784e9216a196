/*
 * Loads an OPPO template native ad into a full-width container, pinned bottom-centre, whose height
 * is the screen height divided by 2.6, and shows it on request. onInit resets the state and calls
 * onLoad. onLoad replaces the container and the SDK loader and starts a request. The success
 * callback keeps the first returned view and sets isReady. onShow attaches and renders that view
 * once, and onClose empties the container and reloads if something was showing. isShowing and
 * isReady are boxed Booleans set only in onInit, so onInit must run before onShow or onClose.
 */
package lib.core.liboppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import adcore.config.AdConfig;
import app.core.AdManager;
import adcore.plugin.PluginInterface;
import adcore.listener.AdListener;
import adcore.provider.NativeAdProvider;
import app.util.AppUtil;
import app.util.Logger;

import java.util.List;

/**
 * OPPO原生广告
 */
public class NativeAd extends NativeAdProvider implements PluginInterface {

    /**
     * Gets the click, close, error, show and onDataResuest events forwarded from the SDK callbacks
     * below.
     */
    public AdListener mAdListener;
    public NativeTempletAd mNativeTempletAd;
    public NativeAdSize nativeAdSize;

    /**
     * Holds the view of the first ad from the last successful response. It is null until a
     * response arrives.
     */
    public View adView;
    public INativeTempletAdView mINativeTempletAdView;
    public FrameLayout mNativeContainer;

    /**
     * Becomes true when onShow attaches adView and is cleared only in onClose, so the same view is
     * never added twice.
     */
    public Boolean isShowing;
    /**
     * Becomes true on onAdSuccess and false on a failed request or a close. isLoaded also needs
     * adView to be set.
     */
    public Boolean isReady;

    /**
     * Sets the listener and flags before the first load, because the callbacks and onShow depend
     * on them.
     */
    @Override
    public void onInit(AdListener adListener) {
        mAdListener = adListener;
        mNativeTempletAd = null;
        adView = null;
        isShowing = false;
        isReady = false;

        Logger.info("oppo原生广告开始初始化");
        onLoad();
    }

    @Override
    public void onLoad() {

        Logger.info("oppo原生广告开始加载");

        // The container size comes from the default display's pixel metrics, so it follows the
        // current orientation.
        WindowManager wm = (WindowManager) AppUtil.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Logger.info("输出当前屏幕宽度：" + width + "，输出当前屏幕高度：" + height + "，输出转化后的高度：" + (int)(height/2.6));

        // 底部居中的广告容器
        // A reload replaces the previous container, which leaves the activity.
        if (mNativeContainer != null) {
            ((ViewGroup) mNativeContainer.getParent()).removeView(mNativeContainer);
        }
        mNativeContainer = new FrameLayout(AppUtil.context);
        // The height is truncated to an int. For example, a 1080x1920 screen gives a 1080x738 px
        // container, since 1920/2.6 is about 738.46.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int)(height/2.6));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        ((Activity)AppUtil.context).addContentView(mNativeContainer, layoutParams);

        // 获取广告参数
        AdConfig adConfig = AdManager.instance.store.get("oppo");
        // By this point the empty container is already on screen. Without config, no loader is
        // built and no request is made.
        if (adConfig == null) {
            Logger.error("无法读取后台广告位参数配置");
            return;
        }

        Logger.info("输出请求广告宽度："+AppUtil.toDp(AppUtil.context, width)+"，输出请求广告高度："+AppUtil.toDp(AppUtil.context, (int)(height/2.6)));
        Logger.info("oppo原生广告当前广告位："+adConfig.get("S_POS_ID"));

        // 初始化
        nativeAdSize = new NativeAdSize.Builder()
                .setWidthInDp(AppUtil.toDp(AppUtil.context, width))
                .setHeightInDp(AppUtil.toDp(AppUtil.context, (int)(height/2.6)))
                .build();
        // The requested size is the container size converted to dp. A previous loader is released.
        if (mNativeTempletAd != null) {
            mNativeTempletAd.destroyAd();
        }
        // The SDK callbacks update isReady and adView and forward events to mAdListener. Render
        // results are only logged.
        mNativeTempletAd = new NativeTempletAd(AppUtil.context, adConfig.get("S_POS_ID"), nativeAdSize, new INativeTempletAdListener() {
            @Override
            public void onAdClick(INativeTempletAdView iNativeTempletAdView) {
                Logger.info("oppo原生广告点击");
                mAdListener.onClick();
            }

            @Override
            public void onAdClose(INativeTempletAdView iNativeTempletAdView) {
                Logger.info("oppo原生广告关闭");
                mAdListener.onClose();
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                Logger.info("oppo原生广告请求失败，输出错误代码："+nativeAdError.getCode()+"，输出错误原因："+nativeAdError.getMsg());
                isReady = false;
                mAdListener.onError(nativeAdError.getCode(), nativeAdError.getMsg());
            }

            @Override
            public void onAdShow(INativeTempletAdView iNativeTempletAdView) {
                Logger.info("oppo原生广告曝光");
                mAdListener.onShow();
            }

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                Logger.info("oppo原生广告请求成功");
                // isReady is set before adView is assigned. isLoaded is true only once both hold.
                isReady = true;
                if (mINativeTempletAdView != null) {
                    mINativeTempletAdView.destroy();
                }
                // The container is made visible and cleared so that onShow can attach the new view
                // without stacking it on an old one.
                if(mNativeContainer.getVisibility()!=View.VISIBLE){
                    mNativeContainer.setVisibility(View.VISIBLE);
                }
                if(mNativeContainer.getChildCount()>0){
                    mNativeContainer.removeAllViews();
                }
                // Only the first ad in the response is used.
                mINativeTempletAdView = list.get(0);
                adView = mINativeTempletAdView.getAdView();
            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView iNativeTempletAdView) {
                Logger.info("oppo原生广告渲染失败，输出失败原因："+nativeAdError.getMsg()+"，输出错误代码："+nativeAdError.getCode());
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView iNativeTempletAdView) {
                Logger.info("oppo原生广告渲染成功");
            }
        });
        // The listener is told about the request before loadAd starts it.
        mAdListener.onDataResuest();
        mNativeTempletAd.loadAd();
    }

    @Override
    public void onClose() {

        Logger.info("oppo原生广告-主动关闭");
        // Nothing happens when the container is empty. This includes the case where no reload is
        // triggered.
        if(mNativeContainer != null && mNativeContainer.getChildCount() > 0){

            mNativeContainer.setVisibility(View.GONE);
            mNativeContainer.removeAllViews();
            if(isShowing){
                isShowing = false;
                isReady = false;
                // A reload runs only if the ad was showing, so the next onShow gets a fresh ad.
                onLoad();
            }
        }
    }

    @Override
    public void onShow() {

        Logger.info("oppo原生广告开始展示");

        // The container becomes visible even when there is no ad to attach.
        mNativeContainer.setVisibility(View.VISIBLE);
        // The view is added only when an ad is loaded and none is showing yet, so repeated calls
        // do nothing.
        if(isLoaded() && !isShowing){

            isShowing = true;
            mNativeContainer.addView(adView);

            // render is called after the view is in the container. Success or failure shows up
            // only in the render callbacks' logs.
            mINativeTempletAdView.render();
        }
    }

    @Override
    public Boolean isLoaded() {
        // Both a stored view and the ready flag are required.
        return (adView != null) && isReady;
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
    public void onDestroy() {

        // Both the ad view and the loader are released. The container stays in the activity.
        if (mINativeTempletAdView != null) {
            mINativeTempletAdView.destroy();
        }
        if (mNativeTempletAd != null) {
            mNativeTempletAd.destroyAd();
        }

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
