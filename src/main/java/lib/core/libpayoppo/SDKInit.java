/*
 * Plugin initialization hook whose onInit does nothing with its callback.
 */
package lib.core.libpayoppo;

import app.callback.LoadCallback;
import sdk.plugin.PluginInitializer;

public class SDKInit extends PluginInitializer {
    @Override
    public void onInit(LoadCallback callback) {

    }
}
