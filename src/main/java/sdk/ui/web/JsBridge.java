package sdk.ui.web;

import android.app.Activity;

/** The object the in-app web page's scripts reach as "cymezo". */
public class JsBridge {
    public final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}
