package app.debug;

import android.app.Activity;

/** The banner-ad holder of an activity (no banner service here). */
public class BannerAd {
    public BannerAd(Activity activity) {
    }
}
