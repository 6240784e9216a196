/* Stand-in for the ad SDK's (com.heytap.msp.mobad) reward video listener. */
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long position);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayClose(long position);

    void onVideoPlayError(String msg);

    void onReward(Object... args);

    void onLandingPageOpen();

    void onLandingPageClose();
}
