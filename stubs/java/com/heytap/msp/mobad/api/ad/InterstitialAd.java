/*
 * Stand-in for the ad SDK's (com.heytap.msp.mobad) full-screen interstitial: a load reports ready
 * (or fails through both onAdFailed forms without a position id); showing it opens the placeholder
 * over the activity, whose close button reports closing.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.MAIN.post(() -> {
            if (destroyed) return;
            if (posId == null) {
                listener.onAdFailed(Placeholder.NO_POSITION);
                listener.onAdFailed(-1, Placeholder.NO_POSITION);
            } else {
                listener.onAdReady();
            }
        });
    }

    public void showAd() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Placeholder.view(activity, Color.rgb(0x2E, 0x7D, 0x32), v -> {
            dialog.dismiss();
            listener.onAdClose();
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        listener.onAdShow();
    }

    public void destroyAd() {
        destroyed = true;
    }
}
