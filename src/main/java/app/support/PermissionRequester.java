package app.support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.util.Logger;

/**
 * Asks for a list of permissions. When the round ends (all held already, or the player answered),
 * the callback is told, granted or not, so the screen never waits for ever.
 */
public class PermissionRequester {
    public static final int REQUEST_CODE = 1000;

    /** Tells the callback when the round has ended. */
    public static abstract class PermissionCallback {
        public void onFinish() {
        }

        public void onGranted() {
        }
    }

    public final Activity activity;
    public final ArrayList<PermissionItem> items;
    /** When set right after construction, the requester starts by itself. */
    public boolean autoStart;
    public PermissionCallback callback;

    public PermissionRequester(Activity activity, ArrayList<PermissionItem> items) {
        this.activity = activity;
        this.items = items;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (autoStart) start();
            }
        });
    }

    public void start() {
        requestPermissions();
    }

    public boolean hasPermissions() {
        return missing().isEmpty();
    }

    private ArrayList<String> missing() {
        ArrayList<String> list = new ArrayList<>();
        for (PermissionItem item : items) {
            if (activity.checkSelfPermission(item.permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(item.permission);
            }
        }
        return list;
    }

    public void requestPermissions() {
        ArrayList<String> list = missing();
        if (list.isEmpty()) {
            finish();
            return;
        }
        for (PermissionItem item : items) {
            if (list.contains(item.permission)) Logger.info(item.title + ": " + item.reason);
        }
        activity.requestPermissions(list.toArray(new String[0]), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE) finish();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) finish();
    }

    private void finish() {
        if (callback == null) return;
        callback.onFinish();
        callback.onGranted();
    }
}
