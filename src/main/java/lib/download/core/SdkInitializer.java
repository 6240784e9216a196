/*
 * Downloads APK files on background threads into the folder AppUtil.getApkPath chooses and reports
 * the outcome on the main thread. The shared downloader creates one Task per URL and tracks which
 * URLs are in flight, so the same URL is fetched only once at a time. Each file is written to a
 * .part file and renamed once complete.
 */
package lib.download.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.util.AppUtil;
import sdk.util.DownloadCallback;

/** The download library's entry: its downloader fetches APK files into the app's APK folder. */
public class SdkInitializer {
    public static final Downloader downloader = new Downloader();

    public static class Downloader {
        /**
         * Synchronized because start adds on the caller's thread, the download thread removes, and
         * isDownloading may read from any thread.
         */
        private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

        public boolean isDownloading(String url) {
            return running.contains(url);
        }

        public Task createTask(String url) {
            return new Task(this, url);
        }
    }

    /** One download: an HTTP GET saved under AppUtil.getApkPath(url); the callback hears on the main thread. */
    public static class Task {
        private final Downloader owner;
        private final String url;

        Task(Downloader owner, String url) {
            this.owner = owner;
            this.url = url;
        }

        public void start(final DownloadCallback callback) {
            // If the URL is already downloading, start returns at once and this caller's callback
            // is never invoked.
            if (!owner.running.add(url)) return;
            final String path = AppUtil.getApkPath(url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String error = null;
                    try {
                        fetch(new File(path));
                    } catch (IOException e) {
                        error = String.valueOf(e.getMessage());
                    }
                    // Cleared before the callback is posted, so the callback may start the same
                    // URL again.
                    owner.running.remove(url);
                    final String failure = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure == null) callback.onComplete(path);
                            else callback.onError(url, failure);
                        }
                    });
                }
            }, "download").start();
        }

        private void fetch(File target) throws IOException {
            // Writing to game.apk.part keeps a partial body away from game.apk, so
            // AppUtil.isApkExist does not see this task's file until it is complete.
            File part = new File(target.getPath() + ".part");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try {
                // Any status of 300 or above fails the task, with the code in the error message.
                if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode());
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            // renameTo reports failure only by returning false, so it is turned into an
            // IOException that makes the callback get onError.
            if (!part.renameTo(target)) throw new IOException("cannot save " + target);
        }
    }
}
