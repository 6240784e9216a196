package sdk.view;

import app.callback.CloseCallback;

/** The start page's own ad view; this build configures none (LoginManager.getAdView). */
public class AdView {
    public void setOnClose(CloseCallback callback) {
    }
}
