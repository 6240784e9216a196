package adcore.provider;

import adcore.listener.AdListener;
import app.ad.AdCloseable;
import app.ad.AdLoadable;

/** A native ad plugin: loads when started, shows in a container, closes and loads the next. */
public abstract class NativeAdProvider implements AdLoadable, AdCloseable {
    public abstract void onInit(AdListener listener);
}
