package sdk.util;

import app.util.AppUtil;
import app.util.Logger;

/** Hears how a download ended: a finished APK is installed. */
public class DownloadCallback {
    public void onComplete(String path) {
        AppUtil.install(path);
    }

    public void onError(String url, String message) {
        Logger.error("download " + url + ": " + message);
    }
}
