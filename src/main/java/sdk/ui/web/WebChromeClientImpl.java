package sdk.ui.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

/** The SDK's WebChromeClient for its web pages. */
public class WebChromeClientImpl extends WebChromeClient {
    public WebChromeClientImpl(Activity activity) {
    }
}
