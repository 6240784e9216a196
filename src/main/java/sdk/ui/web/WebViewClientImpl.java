package sdk.ui.web;

import android.app.Activity;
import android.webkit.WebViewClient;

/** The SDK's WebViewClient: pages open inside the web view. */
public class WebViewClientImpl extends WebViewClient {
    public WebViewClientImpl(Activity activity) {
    }
}
