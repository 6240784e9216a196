package rentebex.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.OrderApi;
import app.pay.loader.PaymentManager;
import app.util.AppUtil;
import game.server.GameServer;

/** Shared by the tests and the Launch command: the game-server stand-in, the looper, views and taps. */
public final class Harness {
    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the game-server stand-in on a free port and points the SDK at it. */
    public static GameServer server() throws Exception {
        GameServer server = GameServer.start(0);
        OrderApi.baseUrl = server.url();
        return server;
    }

    /** The SDK state a fresh process would have. */
    public static void reset() {
        PaymentManager.initialized = false;
        PaymentManager.currentPlugin = null;
        PaymentManager.resetRegistry();
        AppUtil.activity = null;
        AppUtil.context = app();
    }

    public static Bundle meta() throws Exception {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData;
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET");
    }

    /** Runs the main looper, clock included, until the condition holds (or 5 s of real time). */
    public static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while: background answers arrive, delays pass. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
    }

    /** Starts the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The dialogs showing now over a live activity, newest last. */
    public static List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (d.getOwnerActivity() == null || !d.getOwnerActivity().isFinishing())) list.add(d);
        }
        return list;
    }

    /** The visible texts of a view tree. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the visible view with this text: in the newest dialog first, then in the activity. */
    public static boolean tap(Activity activity, String text) {
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = find(shown.get(i).getWindow().getDecorView(), text);
            if (v != null) return click(v);
        }
        View v = activity == null ? null : find(activity.getWindow().getDecorView(), text);
        return v != null && click(v);
    }

    /** A label that takes no taps passes them to the control it lies on, as a touch would. */
    private static boolean click(View v) {
        if (!v.isClickable() && v.getParent() instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v.getParent();
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).isClickable()) {
                    g.getChildAt(i).performClick();
                    return true;
                }
            }
        }
        v.performClick();
        return true;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Answers the activity's pending permission request as the player allowing it. */
    public static boolean allowPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null) return false;
        boolean pending = false;
        for (String p : req.requestedPermissions) {
            pending |= activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED;
        }
        if (!pending) return false;
        shadowOf(app()).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return true;
    }
}
