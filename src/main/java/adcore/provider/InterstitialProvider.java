package adcore.provider;

import app.callback.LoadCallback;

/** An interstitial (extension) plugin: only its start hook is common. */
public abstract class InterstitialProvider {
    public abstract void onInit(LoadCallback callback);
}
