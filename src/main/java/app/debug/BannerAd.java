package app.debug;

import android.app.Activity;

/** The banner-ad holder of an activity. */
public class BannerAd {
    public final Activity activity;

    public BannerAd(Activity activity) {
        this.activity = activity;
    }
}
