/*
 * Stand-in for the ad SDK's (com.heytap.msp.mobad) portrait splash ad: it starts when built, shows
 * the placeholder over the activity, then dismisses it; a tap reports a click. Without a position id
 * it fails through both onAdFailed forms.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd {
    /** How long the splash stays on screen. */
    public static final long SHOW_MS = 2000;

    private final View view;
    private boolean destroyed;

    public SplashAd(final Activity activity, final String posId, final ISplashAdListener listener, SplashAdParams params) {
        view = Placeholder.view(activity, colour(), null);
        view.setOnClickListener(v -> listener.onAdClick());
        Placeholder.MAIN.post(() -> {
            if (destroyed) return;
            if (posId == null) {
                listener.onAdFailed(Placeholder.NO_POSITION);
                listener.onAdFailed(-1, Placeholder.NO_POSITION);
                return;
            }
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            Placeholder.MAIN.postDelayed(() -> {
                if (destroyed) return;
                Placeholder.remove(view);
                listener.onAdDismissed();
            }, SHOW_MS);
        });
    }

    int colour() {
        return Color.rgb(0xE6, 0x51, 0x00);
    }

    public void destroyAd() {
        destroyed = true;
        Placeholder.remove(view);
    }
}
