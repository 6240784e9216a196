package app.core;

import android.app.Activity;
import android.view.View;

import app.account.ui.LoginPage;
import app.ad.AdCloseable;
import app.callback.CloseCallback;
import app.callback.EditCallback;
import app.callback.LoadCallback;
import app.callback.LoginListener;
import app.callback.SdkListener;
import app.debug.FloatView;
import app.host.AppHost;
import app.pay.loader.PaymentManager;
import sdk.core.SdkCore;
import sdk.plugin.PluginHook;
import sdk.util.DebugConfig;

/** The facade a game calls: login, purchases, and the fields of the screens it opens. */
public class GameSdk {
    public static GameSdk instance = new GameSdk();
    public static PluginSettings pluginSettings = new PluginSettings();

    public static CloseCallback commentCallback;
    public static String editLevelKey;
    public static int editValue;
    public static CloseCallback editCallback;
    public static EditCallback editListener;
    public static View topFloatView, sideFloatView;
    /** Told of exchange-code results. */
    public SdkListener sdkListener;

    /** Holds the names of the pay plugins to load (pluginNames.get()). */
    public static class PluginSettings {
        public PluginNames pluginNames = new PluginNames();
    }

    public static class PluginNames {
        public String[] names = new String[0];

        public String[] get() {
            return names;
        }
    }

    /** Starts the purchase of a pay point with the current pay plugin. */
    public void processOrder(int payId) {
        PaymentManager.currentPlugin.pay(payId);
    }

    /**
     * The game's activity is current: in a debuggable build the two debug float buttons (the top one
     * shown) and the ad plugins start on it.
     */
    public static void onGameActivity(Activity activity) {
        if (DebugConfig.debug && topFloatView == null) {
            topFloatView = new FloatView(activity, 0, 120);
            sideFloatView = new FloatView(activity, 0, 480);
            sideFloatView.setVisibility(View.GONE);
        }
        AdManager.instance.initAds();
    }

    public static String getSdkVersion() {
        return SdkCore.getSdkVersion();
    }

    /** No store review is in progress in this build. */
    public boolean isInReview() {
        return false;
    }

    public void registerSdkListener(SdkListener listener) {
        sdkListener = listener;
    }

    /**
     * Runs the login through a loaded hook that handles it; otherwise the SDK's own LoginPage opens,
     * and once it has logged a player in (the game's loginListener is told) the callback succeeds.
     */
    public void checkLoginHandlers(final LoadCallback callback) {
        if (PaymentManager.hooks != null) {
            for (PluginHook hook : PaymentManager.hooks) {
                if (Boolean.TRUE.equals(hook.onLogin())) {
                    callback.onSuccess(); // the hook's platform has the player signed in
                    return;
                }
            }
        }
        final LoginListener game = AppHost.loginListener;
        AppHost.loginListener = new LoginListener() {
            @Override
            public void onLogin(String account) {
                AppHost.loginListener = game;
                game.onLogin(account);
                callback.onSuccess();
            }
        };
        new LoginPage();
    }

    /** Hides the banner ad: the closeable ad on screen, if any. */
    public void closeBanner() {
        AdCloseable ad = AdManager.instance.currentCloseable;
        AdManager.instance.currentCloseable = null;
        if (ad != null) ad.onClose();
    }
}
