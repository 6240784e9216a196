/*
 * Stand-in for the ad SDK's (com.heytap.msp.mobad) native template ad: a load answers with one
 * placeholder ad view (with a close button that reports closing); rendering reports exposure.
 * Without a position id the load fails.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.Collections;

/**
 * Loading posts its answer to the main looper and drops it once destroyAd has run; render reports
 * render success, then exposure, synchronously, and destroy detaches the view.
 */
public class NativeTempletAd {
    private final Context context;
    private final String posId;
    private final INativeTempletAdListener listener;
    private boolean destroyed;

    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.MAIN.post(() -> {
            if (destroyed) return;
            if (posId == null) {
                listener.onAdFailed(new NativeAdError(-1, Placeholder.NO_POSITION));
                return;
            }
            listener.onAdSuccess(Collections.<INativeTempletAdView>singletonList(new AdView()));
        });
    }

    public void destroyAd() {
        destroyed = true;
    }

    private class AdView implements INativeTempletAdView {
        private final View view = Placeholder.view(context, Color.rgb(0x15, 0x65, 0xC0), v -> {
            listener.onAdClose(this);
        });

        AdView() {
            view.setOnClickListener(v -> listener.onAdClick(this));
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void render() {
            listener.onRenderSuccess(this);
            listener.onAdShow(this);
        }

        @Override
        public void destroy() {
            Placeholder.remove(view);
        }
    }
}
