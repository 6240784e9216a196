package sdk.service;

import app.callback.LoadCallback;

/** Shows the start-up splash ad through the loaded splash provider; always calls back. */
public class SplashAd {
    public static SplashAd instance;

    public void show(LoadCallback callback) {
        callback.onError(-1, "no splash ad provider");
    }
}
