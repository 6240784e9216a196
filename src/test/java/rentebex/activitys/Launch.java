package rentebex.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.OrderApi;
import app.core.GameSdk;
import game.server.GameServer;

/**
 * The README's start command (not a test: surefire's includes skip this name):
 *   mvn -q test -Dtest=Launch [-Dlaunch.tap="同意,开始游戏"] [-Dlaunch.open=comments] [-Dlaunch.then="..."]
 * Robolectric creates ZAppliction from the manifest; the launcher activity starts, the main looper
 * runs, and after each step the activity on top, the texts of its window and of any dialog over it
 * are printed and the screen is written to target/screen-N.png. Each text of launch.tap is tapped
 * in turn. A permission request is answered as the player allowing it. The game-server stand-in
 * listens where the manifest's KENG_SERVER_URL points. launch.open then opens a screen the way a
 * game does (comments, edit, notices, web, orders) or the debug panel from its float button (debug),
 * and launch.then lists texts to tap there. In either list "=text" types the text into the visible
 * text field, and "@screen" opens another screen as launch.open does.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private Activity top;
    private final java.util.ArrayDeque<Activity> shown = new java.util.ArrayDeque<>();
    private int step;

    @Test
    public void launch() throws Exception {
        GameServer server = GameServer.start(new URL(OrderApi.baseUrl).getPort());
        try {
            top = Robolectric.buildActivity(StartupPageActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            follow();
            tapAll(System.getProperty("launch.tap", ""));
            String screen = System.getProperty("launch.open", "");
            if (!screen.isEmpty()) {
                tapAll("@" + screen + "," + System.getProperty("launch.then", ""));
            }
        } finally {
            server.stop();
        }
    }

    private void tapAll(String taps) throws Exception {
        for (String entry : taps.split(",")) {
            String text = entry.trim();
            if (text.isEmpty()) continue;
            if (text.startsWith("=")) {
                type(text.substring(1));
                continue;
            }
            if (text.startsWith("@")) {
                System.out.println("-- game opens " + text.substring(1));
                open(text.substring(1));
            } else {
                System.out.println("-- tap \"" + text + "\"");
                if (!Harness.tap(top, text)) System.out.println("   nothing visible with that text");
            }
            follow();
        }
    }

    /** Types into the first empty text field of the newest dialog, or else of the activity on top. */
    private void type(String text) {
        System.out.println("-- type \"" + text + "\"");
        List<Dialog> shown = Harness.dialogs();
        EditText field = field(shown.isEmpty() ? top.getWindow().getDecorView()
                : shown.get(shown.size() - 1).getWindow().getDecorView());
        if (field == null) System.out.println("   no text field visible");
        else field.setText(text);
    }

    private static EditText field(View v) {
        if (!v.isShown()) return null;
        if (v instanceof EditText) return ((EditText) v).length() == 0 ? (EditText) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens an SDK screen from the activity on top, as the game would: by Intent and GameSdk's fields. */
    private void open(String screen) {
        switch (screen) {
            case "comments":
                GameSdk.commentCallback = () -> System.out.println("-- game: comments closed");
                top.startActivity(new Intent(top, CommentViewActivity.class).putExtra("levelKey", "1-1")
                        .putExtra("group", "demo").putExtra("token", "demo-token"));
                break;
            case "edit":
                GameSdk.editLevelKey = "player_1";
                GameSdk.editValue = 12;
                GameSdk.editListener = text -> System.out.println("-- game: text " + text);
                GameSdk.editCallback = () -> System.out.println("-- game: edit closed");
                top.startActivity(new Intent(top, EditActivity.class));
                break;
            case "notices":
                top.startActivity(new Intent(top, NoticeAcyivity.class));
                break;
            case "web":
                top.startActivity(new Intent(top, WebViewActivity.class)
                        .putExtra("url", "file:///android_asset/sxk_public.html"));
                break;
            case "orders":
                PayOrderIDExchangeActivity.launch();
                break;
            case "debug": // the player taps the debug float button (a debuggable build)
                ((app.debug.FloatView) GameSdk.topFloatView).iconButton.performClick();
                break;
            default:
                throw new IllegalArgumentException("launch.open: comments, edit, notices, web, orders or debug");
        }
    }

    /** Runs the looper, answers permission requests and moves to each activity started. */
    private void follow() throws Exception {
        int waits = 0;
        while (true) {
            Harness.settle();
            if (Harness.allowPermissions(top)) {
                System.out.println("-- permissions allowed");
                continue;
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(Harness.app()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) continue; // the permission request, answered
            if (next == null && top instanceof StartupPageActivity && waits++ < 3) continue; // the splash ad's seconds
            if (next == null) {
                if (!top.isFinishing() || shown.isEmpty()) break;
                top = shown.pop();
                continue;
            }
            if (!top.isFinishing()) shown.push(top);
            top = Harness.start(next);
        }
        dump();
    }

    private void dump() throws Exception {
        System.out.println("== activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        View root = top.getWindow().getDecorView();
        for (String t : Harness.texts(root)) System.out.println("   " + t);
        Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        for (Dialog d : Harness.dialogs()) {
            View dv = d.getWindow().getDecorView();
            System.out.println("== dialog");
            for (String t : Harness.texts(dv)) System.out.println("   " + t);
            canvas.save();
            canvas.translate((screen.getWidth() - dv.getWidth()) / 2f, (screen.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screen-" + (step++) + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   screen: " + out.getPath());
    }
}
