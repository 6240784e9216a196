package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import app.callback.HttpCallback;
import app.callback.LoadCallback;
import app.core.GameSdk;
import app.host.SdkBinder;
import app.pay.loader.PaymentManager;
import app.support.ApiClient;
import lib.download.core.ApkProvider;
import sdk.plugin.PluginHook;

/**
 * The SDK's static helpers: the application, the foreground activity, manifest meta-data, toasts,
 * starting activities and leaving the game.
 */
public class AppUtil {
    public static Application application;
    /** The application at first, then the foreground activity. */
    public static Context context;
    public static Activity activity;
    /** Called when the in-app web page is closed with its back button. */
    public static LoadCallback callback;

    public static void init(Context ctx) {
        if (ctx instanceof Application) {
            application = (Application) ctx;
            context = ctx;
        } else if (ctx instanceof Activity) {
            setCurrentActivity((Activity) ctx);
            if (application == null) application = ((Activity) ctx).getApplication();
        }
    }

    public static void setCurrentActivity(Activity current) {
        activity = current;
        context = current;
        if (current.getClass().getName().equals(getMetaString("KENG_ACTIVITY"))) GameSdk.onGameActivity(current);
    }

    /** Nothing in the SDK reads the binder: it binds no banner service in this build. */
    public static void setSdkBinder(SdkBinder binder) {
    }

    private static Bundle metaData() {
        Context ctx = application != null ? application : context;
        if (ctx == null) return null;
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A meta-data value of the application as text, or null when absent. */
    public static String getMetaString(String key) {
        Bundle meta = metaData();
        if (meta == null || !meta.containsKey(key)) return null;
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** A meta-data value as text, or def when absent. */
    public static String getMetaValue(String key, String def) {
        String value = getMetaString(key);
        return value == null ? def : value;
    }

    public static String getChannel() {
        return getMetaString("KENG_CHANNEL");
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName() {
        Context ctx = application != null ? application : context;
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    /** Asks the game server for its time; the answer or the error reaches the callback. */
    public static void fetchServerTime(HttpCallback callback) {
        ApiClient.post("cymezo/api/getServerTime", new HashMap<String, Object>(), callback, "YOUR_API_SIGN_KEY");
    }

    /** Pixels to dp. */
    public static int toDp(Context ctx, int px) {
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    public static void startActivityByName(String className) {
        if (className == null) return;
        Context from = activity != null ? activity : context;
        Intent intent = new Intent().setClassName(from, className);
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    public static boolean isLandscape() {
        Context ctx = activity != null ? activity : context;
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity != null ? activity : context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The player quits: a loaded hook plugin may take over the exit, otherwise the app ends. */
    public static void exitGame() {
        if (PaymentManager.hooks != null) {
            for (PluginHook hook : PaymentManager.hooks) {
                if (Boolean.TRUE.equals(hook.onExit())) return;
            }
        }
        exitApp();
    }

    /** Finishes the foreground activity and ends the process. */
    public static void exitApp() {
        if (activity != null) activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Where the APK of a download URL is saved: its file name in the app's APK folder. */
    public static String getApkPath(String url) {
        Context ctx = application != null ? application : context;
        File dir = ctx.getExternalFilesDir("apk");
        if (dir == null) dir = new File(ctx.getFilesDir(), "apk");
        dir.mkdirs();
        return new File(dir, Uri.parse(url).getLastPathSegment()).getPath();
    }

    public static boolean isApkExist(String url) {
        return new File(getApkPath(url)).isFile();
    }

    /** Opens the package installer on a downloaded APK (through ApkProvider's content URI). */
    public static void install(String path) {
        Context from = activity != null ? activity : context;
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ApkProvider.uriOf(from, new File(path)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        from.startActivity(intent);
    }
}
