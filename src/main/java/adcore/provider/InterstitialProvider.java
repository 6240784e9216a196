package adcore.provider;

import app.ad.AdLoadable;
import app.callback.LoadCallback;

/**
 * An interstitial (extension) plugin: its start hook, and as an ad its show is the full-screen
 * interstitial, which loads a new ad each time and shows it once ready.
 */
public abstract class InterstitialProvider implements AdLoadable {
    public abstract void onInit(LoadCallback callback);

    public abstract void showFullInterstitialAd();

    /** Each show loads its own ad, so there is always one to show. */
    @Override
    public Boolean isLoaded() {
        return true;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onShow() {
        showFullInterstitialAd();
    }
}
