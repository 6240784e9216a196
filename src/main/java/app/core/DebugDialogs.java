package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import app.callback.ConfirmCallback;
import app.debug.BasePanel;
import app.resources.drawable.ResId;
import app.util.AppUtil;

/** The debug panel's dialogs over the current activity: an input, a message, a list and the log. */
public class DebugDialogs {
    public static DebugDialogs instance = new DebugDialogs();

    private static BasePanel panel(String title, CharSequence text) {
        BasePanel panel = new BasePanel(AppUtil.context);
        panel.setTitle(title);
        panel.setContent(text, new PanelListener(panel));
        return panel;
    }

    /** Asks for a text: OK hands the panel (its getSelection()) to onSure, the close button calls onCancel. */
    public void showWithHandler(String title, String msg, String ok, String cancel, final ConfirmCallback callback) {
        final BasePanel panel = panel(title, msg);
        panel.root.findViewById(ResId.panel_input).setVisibility(View.VISIBLE);
        Button okButton = panel.root.findViewById(ResId.panel_ok);
        Button closeButton = panel.root.findViewById(ResId.panel_close);
        okButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(ok)) okButton.setText(ok);
        if (!TextUtils.isEmpty(cancel)) closeButton.setText(cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.dismiss();
                callback.onSure(panel);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.dismiss();
                callback.onCancel();
            }
        });
        panel.show();
    }

    public void showMessage(String title, String msg) {
        panel(title, msg).show();
    }

    /** One line per item. */
    public void showList(String title, ArrayList<String> items) {
        showMessage(title, TextUtils.join("\n", items));
    }

    /** The log as it is now. */
    public void logMessage(String title, CharSequence log) {
        showMessage(title, log.toString());
    }
}
