/* Stand-in for the ad SDK's (com.heytap.msp.mobad) landscape splash ad: as the portrait one, in another colour. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class LandSplashAd extends SplashAd {
    public LandSplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId, listener, params);
    }

    @Override
    int colour() {
        return Color.rgb(0x6A, 0x1B, 0x9A);
    }
}
