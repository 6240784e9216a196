/*
 * Writes each message to the Android log under one tag and also to a shared in-memory buffer. Each
 * call adds one line to the buffer, prefixed with its level letter.
 */
package app.util;

import android.util.Log;

/**
 * The SDK's log: every line goes to android.util.Log and into logBuffer, which the debug panel shows.
 */
public class Logger {
    public static final String TAG = "KengSDK";
    public static StringBuilder logBuffer = new StringBuilder();

    private static void append(String level, String msg) {
        // Locked because log calls may come from worker threads; without the lock, two lines could
        // interleave inside the builder.
        synchronized (logBuffer) {
            logBuffer.append(level).append(' ').append(msg).append('\n');
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
        append("I", msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
        append("D", msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
        append("E", msg);
    }

    public static void warn(String title, String detail) {
        Log.w(TAG, title + " " + detail);
        append("W", title + " " + detail);
    }
}
