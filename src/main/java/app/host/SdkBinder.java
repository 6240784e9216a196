package app.host;

import app.debug.BannerAd;

/** Binds the banner-ad holder of the authentication screen to the SDK. */
public class SdkBinder {
    public final BannerAd bannerAd;

    public SdkBinder(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }
}
