/*
 * Stand-in for the ad SDK's (com.heytap.msp.mobad) reward video: a load makes it ready (or fails
 * through both onAdFailed forms without a position id); showing it plays at once to the end and
 * rewards. No video is played.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean ready, destroyed;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        Placeholder.MAIN.post(() -> {
            if (destroyed) return;
            if (posId == null) {
                listener.onAdFailed(Placeholder.NO_POSITION);
                listener.onAdFailed(-1, Placeholder.NO_POSITION);
                return;
            }
            ready = true;
            listener.onAdSuccess();
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd() {
        if (!isReady()) return;
        ready = false;
        listener.onVideoPlayStart();
        listener.onVideoPlayComplete();
        listener.onReward();
    }

    public void destroyAd() {
        destroyed = true;
    }
}
