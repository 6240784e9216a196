package sdk.manager;

import sdk.view.AdView;

/** Would hold the start page's own ad view; none is configured in this build. */
public class LoginManager {
    public static LoginManager instance;

    public AdView getAdView() {
        return null;
    }
}
