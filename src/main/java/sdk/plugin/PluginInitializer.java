package sdk.plugin;

import app.callback.LoadCallback;

/** A plugin's start-up step. */
public abstract class PluginInitializer {
    public abstract void onInit(LoadCallback callback);
}
