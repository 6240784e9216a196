/*
 * Fans each lifecycle event of the game activity out to every registered PluginInterface, in list
 * order, through one shared instance. Whoever owns the activity calls the matching method from its
 * own callback. Plugins join by being added to listeners beforehand.
 */
package app.plugin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import adcore.plugin.PluginInterface;

/** Forwards the game activity's lifecycle to the plugins that listen to it. */
public class ActivityDelegate {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same listener list.
     */
    private static final ActivityDelegate INSTANCE = new ActivityDelegate();

    /**
     * Every forwarding method iterates this list, so adding or removing a listener from inside one
     * of its callbacks makes the for-each loop throw ConcurrentModificationException.
     */
    public List<PluginInterface> listeners = new ArrayList<>();

    public static ActivityDelegate getInstance() {
        return INSTANCE;
    }

    public void onRestart() {
        for (PluginInterface l : listeners) l.onRestart();
    }

    public void onStart() {
        for (PluginInterface l : listeners) l.onStart();
    }

    public void onResume() {
        for (PluginInterface l : listeners) l.onResume();
    }

    public void onPause() {
        for (PluginInterface l : listeners) l.onPause();
    }

    public void onStop() {
        for (PluginInterface l : listeners) l.onStop();
    }

    public void onDestroy() {
        for (PluginInterface l : listeners) l.onDestroy();
    }

    /**
     * Every listener sees every result, whatever its request code, so each one must ignore codes
     * it did not issue.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginInterface l : listeners) l.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginInterface l : listeners) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
