package app.payment;

import sdk.callback.PayListener;

/** A pay plugin; built by reflection, so subclasses keep a public no-arg constructor. */
public abstract class PluginBase {
    public abstract void onInit(PayListener listener);

    public abstract void pay(int id);
}
