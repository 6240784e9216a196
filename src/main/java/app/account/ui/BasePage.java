package app.account.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.util.AppUtil;

/** A page of the SDK shown over the current activity until it is closed. */
public class BasePage {
    public View view;
    public Dialog dialog;

    public void setLayout(int layoutId) {
        view = LayoutInflater.from(AppUtil.context).inflate(layoutId, null);
        dialog = new Dialog(AppUtil.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}
