/*
 * load builds a native template ad request sized to the full screen width in dp and HEIGHT_DP
 * tall, and starts it. On success the first returned view becomes this item's view: it is sized in
 * pixels, rendered, and the callback is told. On failure the error is logged and passed on. Until
 * a load succeeds, getView returns null.
 */
package app.banner;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.List;

import app.callback.BannerLoadCallback;
import app.util.AppUtil;
import app.util.Logger;

/**
 * A banner slot of the comment list: a native template ad of its banner position, loaded through the
 * ad SDK at the screen's width. Its view is the loaded ad's; a load that fails leaves it without one.
 */
public class BannerItem {
    /** The banner's height in dp. */
    public static final int HEIGHT_DP = 90;
    private final String posId;
    private View view;

    public BannerItem(String posId) {
        this.posId = posId;
    }

    public void load(final BannerLoadCallback callback) {
        // The metrics are captured for the listener too, which converts HEIGHT_DP to pixels with
        // their density.
        final DisplayMetrics metrics = AppUtil.context.getResources().getDisplayMetrics();
        NativeAdSize size = new NativeAdSize.Builder()
                .setWidthInDp(AppUtil.toDp(AppUtil.context, metrics.widthPixels))
                .setHeightInDp(HEIGHT_DP)
                .build();
        new NativeTempletAd(AppUtil.context, posId, size, new INativeTempletAdListener() {
            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                // Only the first returned view is used.
                view = list.get(0).getAdView();
                // The height in pixels is HEIGHT_DP times density, rounded: at density 2.75 that
                // is 247.5, so 248 px.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(HEIGHT_DP * metrics.density)));
                list.get(0).render();
                callback.onLoad();
            }

            @Override
            public void onAdFailed(NativeAdError error) {
                Logger.info("banner " + posId + " failed: " + error.getCode() + " " + error.getMsg());
                callback.onError(error.getMsg());
            }

            @Override
            public void onAdClose(INativeTempletAdView adView) {
                // Closing frees the closed ad view's resources.
                adView.destroy();
            }

            @Override
            public void onAdClick(INativeTempletAdView adView) {
            }

            @Override
            public void onAdShow(INativeTempletAdView adView) {
            }

            @Override
            public void onRenderFailed(NativeAdError error, INativeTempletAdView adView) {
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView adView) {
            }
        }).loadAd();
    }

    public View getView() {
        return view;
    }
}
