package app.core;

import android.view.View;

import app.callback.CloseCallback;
import app.callback.EditCallback;
import app.callback.LoadCallback;
import app.pay.loader.PaymentManager;
import sdk.plugin.PluginHook;

/** The facade a game calls: login, purchases, and the fields of the screens it opens. */
public class GameSdk {
    public static GameSdk instance = new GameSdk();
    public static RewardManager rewardManager = new RewardManager();

    public static CloseCallback commentCallback;
    public static String editLevelKey;
    public static int editValue;
    public static CloseCallback editCallback;
    public static EditCallback editListener;
    public static View topBanner, sideBanner;

    /** Holds the names of the pay plugins to load (clock.get()). */
    public static class RewardManager {
        public PluginNames clock = new PluginNames();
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

    /** Runs the login through a loaded hook that handles it. */
    public void checkLoginHandlers(LoadCallback callback) {
        if (PaymentManager.hooks != null) {
            for (PluginHook hook : PaymentManager.hooks) {
                if (Boolean.TRUE.equals(hook.onLogin())) return;
            }
        }
        callback.onError(-1, "no login handler");
    }

    /** Hides the banner ad; banners come from an ad service that has no provider here. */
    public void closeBanner() {
    }
}
