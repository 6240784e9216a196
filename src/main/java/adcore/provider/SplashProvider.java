package adcore.provider;

import adcore.listener.AdListener;

/** A splash ad plugin: shows itself once started; its close means "leave the splash page". */
public abstract class SplashProvider {
    public abstract void onInit(AdListener listener);
}
