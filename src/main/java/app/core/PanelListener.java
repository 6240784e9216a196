package app.core;

import android.view.View;

import app.debug.BasePanel;

/** A panel's close button: closes the panel. */
public class PanelListener implements View.OnClickListener {
    private final BasePanel panel;

    public PanelListener(BasePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.dismiss();
    }
}
