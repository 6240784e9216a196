package rentebex.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.OrderApi;
import game.server.GameServer;

/**
 * The README's start command (not a test: surefire's includes skip this name):
 *   mvn -q test -Dtest=Launch [-Dlaunch.tap="同意,开始游戏"]
 * Robolectric creates ZAppliction from the manifest; the launcher activity starts, the main looper
 * runs, and after each step the activity on top, the texts of its window and of any dialog over it
 * are printed and the screen is written to target/screen-N.png. Each text of launch.tap is tapped
 * in turn. A permission request is answered as the player allowing it. The game-server stand-in
 * listens where the manifest's KENG_SERVER_URL points.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private Activity top;
    private int step;

    @Test
    public void launch() throws Exception {
        GameServer server = GameServer.start(new URL(OrderApi.baseUrl()).getPort());
        try {
            top = Robolectric.buildActivity(StartupPageActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            follow();
            String taps = System.getProperty("launch.tap", "");
            for (String text : taps.split(",")) {
                if (text.trim().isEmpty()) continue;
                System.out.println("-- tap \"" + text.trim() + "\"");
                if (!Harness.tap(top, text.trim())) System.out.println("   nothing visible with that text");
                follow();
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the looper, answers permission requests and moves to each activity started. */
    private void follow() throws Exception {
        while (true) {
            Harness.settle();
            if (Harness.allowPermissions(top)) {
                System.out.println("-- permissions allowed");
                continue;
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(Harness.app()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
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
