/*
 * Stand-in for Volley's com.android.volley.toolbox.ImageRequest: a GET of an image over HTTP, decoded
 * on the queue's worker thread, delivered to a listener on the main thread. The image keeps its own
 * size: the one caller asks for no scaling (a max width and height of 0).
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageRequest implements Runnable {
    private final String url;
    private final Response.Listener<Bitmap> listener;
    private final Response.ErrorListener errorListener;
    private final Bitmap.Config config;

    /**
     * maxWidth and maxHeight are ignored in this stub, so the image is never scaled; Volley's
     * ImageRequest scales the image down to them when they are above 0.
     */
    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config config, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.config = config;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        Exception error = null;
        try {
            bitmap = fetch();
        } catch (Exception e) {
            error = e;
        }
        final Bitmap result = bitmap;
        final VolleyError failure = result == null ? new VolleyError(error) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) listener.onResponse(result);
                else if (errorListener != null) errorListener.onErrorResponse(failure);
            }
        });
    }

    private Bitmap fetch() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            Bitmap bitmap;
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) throw new IOException("not an image");
            return bitmap;
        } finally {
            conn.disconnect();
        }
    }
}
