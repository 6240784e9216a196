/* Stand-in for the ad SDK's (com.heytap.msp.mobad) splash ad listener. */
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdDismissed();

    void onAdShow();

    void onAdClick();

    void onAdShow(String info);

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);
}
