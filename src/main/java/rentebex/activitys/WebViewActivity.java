/*
 * Fullscreen WebView page that loads the URL passed in the Intent extra "url", on the background
 * color from the "color" extra, or transparent when that extra is absent. The page's scripts get
 * JsBridge under the name "cymezo", together with the SDK's own chrome and view clients. Download
 * links containing ".apk" either install a file already on disk or start an SDK download, and in
 * both cases close the page. The back key and the back button both close the screen; only the
 * button also reports success through AppUtil.callback.
 */
package rentebex.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.debug.FullscreenActivity;
import sdk.ui.web.JsBridge;
import sdk.ui.web.WebChromeClientImpl;
import sdk.ui.web.WebViewClientImpl;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.callback.LoadCallback;
import app.util.AppUtil;
import sdk.util.DownloadCallback;
import app.util.Logger;
import lib.download.core.SdkInitializer;

public class WebViewActivity extends FullscreenActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.rentebex_web_view);

        webView = (WebView) findViewById(ResId.v_a_e_web);

        JsBridge jsBridge = new JsBridge(this);
        // Page scripts reach the bridge as the global object "cymezo", which needs the JavaScript
        // setting enabled below.
        webView.addJavascriptInterface(jsBridge, "cymezo");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Wide viewport together with overview mode lets pages wider than the screen open zoomed
        // out to fit, with zoom left available.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
        // Pages loaded from file URLs get no cross-origin or file-to-file access.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                Logger.info("下载事件：" + url);

                // Any URL containing ".apk" anywhere matches, for example "x.apk?v=2". Other
                // downloads are only logged and otherwise ignored.
                if (url.indexOf(".apk") != -1) {
                    AppUtil.showToast("正在下载...");

                    // A URL that is already downloading gets only the toast and the close. An
                    // existing file is installed from its local path; otherwise a new task starts
                    // with DownloadCallback.
                    if (!SdkInitializer.downloader.isDownloading(url)) {
                        if (AppUtil.isApkExist(url)) {
                            AppUtil.install(AppUtil.getApkPath(url));
                        } else {
                            SdkInitializer.downloader.createTask(url)
                                    .start(new DownloadCallback());
                        }
                    }
                    // Every ".apk" link closes the page, whichever branch above ran.
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("color")) {
            webView.setBackgroundColor(intent.getIntExtra("color", Color.TRANSPARENT));
        } else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The page to show comes with the Intent.
        if (intent.hasExtra("url")) {
            webView.loadUrl(intent.getStringExtra("url"));
        }

        findViewById(ResId.v_a_e_backImgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtil.callback may be null, in which case the button just closes the page.
                LoadCallback loaderCallback = AppUtil.callback;
                if (loaderCallback != null)
                    loaderCallback.onSuccess();

                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back closes the screen directly, without stepping through the WebView's history and
        // without notifying AppUtil.callback.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
