package app.callback;

import app.debug.BasePanel;

/** Answers a debug input panel: OK (the panel holds the typed text) or cancel. */
public interface ConfirmCallback {
    void onSure(BasePanel panel);

    void onCancel();
}
