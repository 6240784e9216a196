package sdk.view;

import app.callback.CloseCallback;

/** The start page's ad view; tells its close callback when it closes. */
public class AdView {
    public CloseCallback onClose;

    public void setOnClose(CloseCallback callback) {
        this.onClose = callback;
    }
}
