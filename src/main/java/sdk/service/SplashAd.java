package sdk.service;

import java.util.Iterator;

import adcore.listener.AdListener;
import adcore.provider.SplashProvider;
import app.callback.LoadCallback;
import app.core.AdManager;
import app.util.Logger;

/**
 * Shows the start-up splash ad through the splash plugin of the ad settings; always calls back, once:
 * the splash's close (or a missing plugin or failure) lets the page move on.
 */
public class SplashAd {
    public static SplashAd instance;

    public void show(final LoadCallback callback) {
        Iterator<Object> splash = AdManager.instance.load(SplashProvider.class).values().iterator();
        if (!splash.hasNext()) {
            callback.onError(-1, "no splash ad provider");
            return;
        }
        ((SplashProvider) splash.next()).onInit(new AdListener() {
            private boolean done;

            @Override
            public void onDataResuest() {
                Logger.info("splash ad: requested");
            }

            @Override
            public void onShow() {
                Logger.info("splash ad: shown");
            }

            @Override
            public void onClick() {
                Logger.info("splash ad: clicked");
            }

            @Override
            public void onClose() {
                if (done) return;
                done = true;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                if (done) return;
                done = true;
                callback.onError(code, msg);
            }
        });
    }
}
