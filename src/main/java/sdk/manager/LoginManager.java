package sdk.manager;

import sdk.view.AdView;

/** Holds the start page's own ad view, when one is configured (none in this build). */
public class LoginManager {
    public static LoginManager instance;

    public AdView adView;

    public AdView getAdView() {
        return adView;
    }
}
