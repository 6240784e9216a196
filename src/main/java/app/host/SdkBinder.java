package app.host;

import app.debug.BannerAd;

/** Binds the banner-ad holder of the authentication screen to the SDK (no banner service here). */
public class SdkBinder {
    public SdkBinder(BannerAd bannerAd) {
    }
}
