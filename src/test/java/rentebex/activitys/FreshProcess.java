/*
 * Puts the SDK's static fields back to null, false or empty through Robolectric's lifecycle hook,
 * so no test sees objects, flags or listeners left by an earlier one.
 */
package rentebex.activitys;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.core.AdManager;
import app.core.GameSdk;
import app.debug.DebugPanel;
import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.plugin.ActivityDelegate;
import app.util.AppUtil;
import sdk.util.CrashHandler;

/**
 * Each test is a new process: the SDK's statics that a process starts without are cleared before
 * Robolectric creates the application.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppUtil.application = null;
        AppUtil.context = null;
        AppUtil.activity = null;
        AppUtil.callback = null;
        PaymentManager.initialized = false;
        PaymentManager.currentPlugin = null;
        app.nearx.cloudconfig.CloudConfig.instances.clear();
        AdManager.instance = null;
        GameSdk.topFloatView = GameSdk.sideFloatView = null;
        DebugPanel.testMode = false;
        AccountStore.nativeAd = null;
        AccountStore.ads.clear();
        AccountStore.bannerConfigs.clear();
        ActivityDelegate.getInstance().listeners.clear();
        // The default handler is restored only when the SDK's crash handler is the one installed,
        // putting back the handler it saved; a handler installed by anything else is left alone.
        if (Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.instance) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance.defaultHandler);
        }
    }
}
