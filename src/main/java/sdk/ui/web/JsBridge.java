package sdk.ui.web;

import android.app.Activity;

/** The object the in-app web page's scripts reach as "cymezo". */
public class JsBridge {
    public JsBridge(Activity activity) {
    }
}
