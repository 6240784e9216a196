/*
 * Builds, wires and shows the dialog inside its constructor: the layout is inflated, the title and
 * message filled and inflateContent run, then OK and the optional cancel button are bound to the
 * AgreementCallback, whose Boolean answers decide whether dismiss runs.
 */
package app.account.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.callback.AgreementCallback;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.util.AppUtil;

/**
 * The SDK's dialog over the current activity: a title, a message or content in its box, an OK
 * button and an optional cancel button. A callback that answers true closes the dialog.
 */
public class DialogHelper {
    public static DialogHelper instance;

    public View view;
    public Dialog dialog;

    public DialogHelper() {
    }

    public DialogHelper(String title, String msg, String okText, String cancelText, final AgreementCallback cb) {
        view = LayoutInflater.from(AppUtil.context).inflate(ResLayout.rentebex_dialog, null);
        ((TextView) view.findViewById(ResId.dialog_title)).setText(title);
        TextView message = view.findViewById(ResId.dialog_message);
        message.setText(msg);
        // A null message hides the message line, while an empty one still shows it.
        message.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        // This runs inside the constructor, so an override runs before the subclass's own fields
        // are initialised and may rely only on view.
        inflateContent();
        dialog = new Dialog(AppUtil.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it; only a callback answer or dismiss does.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Button ok = view.findViewById(ResId.dialog_ok);
        if (okText != null && !okText.isEmpty()) ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback OK just closes; otherwise only an answer of exactly TRUE
                // closes, so false or null leaves the dialog open.
                if (cb == null || Boolean.TRUE.equals(cb.onOk(DialogHelper.this))) dismiss();
            }
        });
        Button cancel = view.findViewById(ResId.dialog_cancel);
        // Cancel appears only when both its text and a callback are given; show(title, msg) passes
        // neither, so that dialog shows OK alone.
        if (cancelText == null || cb == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Boolean.TRUE.equals(cb.onCancel(DialogHelper.this))) dismiss();
                }
            });
        }
        dialog.show();
    }

    /** Hook for content placed in the box while the dialog is built. */
    public void inflateContent() {
    }

    public ViewGroup findGroup(int id) {
        return (ViewGroup) view.findViewById(id);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public static DialogHelper show(String title, String msg) {
        return new DialogHelper(title, msg, "确定", null, null);
    }

    public static DialogHelper show(String title, String msg, String ok, String cancel, AgreementCallback cb) {
        return new DialogHelper(title, msg, ok, cancel, cb);
    }
}
