package app.host;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

import app.callback.AuthCallback;
import app.callback.LoginListener;
import app.pay.loader.AccountStore;
import app.util.AppUtil;
import app.util.Logger;
import sdk.callback.PayListener;

/** State shared between the SDK and the game that hosts it. */
public class AppHost {
    public static Map<String, Object> extras = new HashMap<>();
    /** Registries of host plugins, shown by the debug panel. */
    public static Map<String, Object> hostList = new HashMap<>();
    /** Set by the game; until then a listener that only logs stands in. */
    public static LoginListener loginListener = new LoginListener() {
        @Override
        public void onLogin(String account) {
            Logger.info("login: " + account);
        }
    };
    public static PayListener payListener;
    public static AuthCallback authCallback;

    public static int userAge;
    public static String userAccount;

    public static boolean isDebuggable() {
        return AppUtil.context != null
                && (AppUtil.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The player has accepted the privacy agreement. */
    public static Boolean isAgreed() {
        return AccountStore.getInt("agreeToPrivacyAgreement") == 1;
    }

    /** Hook before the splash ad. */
    public static void launchSplash(Activity activity) {
        Logger.info("launchSplash " + activity.getClass().getSimpleName());
    }

    /** Hook after the agreement has been accepted. */
    public static void onAgreed(Activity activity) {
        Logger.info("onAgreed " + activity.getClass().getSimpleName());
    }

    /** No API service is configured in this build. */
    public static boolean isApiEnabled() {
        return false;
    }

    public static int getAge() {
        return userAge;
    }

    public static boolean isLoggedIn() {
        return userAccount != null;
    }

    public static boolean isQuickLogin() {
        return false;
    }

    public static String getChannel() {
        return AppUtil.getChannel();
    }

    public static void setUserAge(int age, String account, String name) {
        userAge = age;
        userAccount = account;
    }

    /** The game centre's real-name answer; of it only the account is kept when given. */
    public static void setAuthState(int state, String account, String name) {
        if (account != null) userAccount = account;
    }
}
