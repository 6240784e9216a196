/*
 * A dialog whose body is a WebView showing a given page, with the title and button labels handled
 * by DialogHelper. inflateContent places the v2_webview layout in the dialog's box group and
 * configures the WebView, and the constructor then loads the url into it.
 */
package app.account.ui;

import android.view.LayoutInflater;
import android.webkit.WebView;

import sdk.ui.web.WebChromeClientImpl;
import sdk.ui.web.WebViewClientImpl;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;

import app.callback.AgreementCallback;
import app.util.AppUtil;

public class WebPage extends DialogHelper {
	public String url;
	
	public WebPage(String url, String title, String okText, String cancelText, AgreementCallback callback) {
		super(title, null, okText, cancelText, callback);
		this.url = url;
		
		// This relies on the WebView from inflateContent already being in the dialog view when
		// super returns.
		WebView webview = ((WebView)view.findViewById(ResId.webview));
		webview.loadUrl(this.url);
	}

	@Override
	public void inflateContent() {
		LayoutInflater.from(AppUtil.context).inflate(ResLayout.v2_webview, this.findGroup(ResId.box));
		
		WebView webview = (WebView)view.findViewById(ResId.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebChromeClient(new WebChromeClientImpl(null));
		webview.setWebViewClient(new WebViewClientImpl(null));
		// Lets script in pages loaded from file URLs reach content of any origin.
		webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
	}
	
	public static WebPage open(String url, String title) {
		// A plain viewer: one OK button, no cancel button and no callback.
		return create(url, title, "确定", null, null);
	}
	
	public static WebPage create(String url, String title, String okButton, String cancelButton, AgreementCallback callback) {
		return new WebPage(url, title, okButton, cancelButton, callback);
	}
}
