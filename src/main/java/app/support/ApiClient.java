/*
 * Sends signed, form-encoded POST requests to the game server off the main thread and hands the
 * parsed JSON back on the main thread. post builds the body with formBody, runs request on a new
 * thread, and then delivers success or failure through a main-looper Handler. formBody signs the
 * sorted fields with md5.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import app.api.OrderApi;
import app.callback.HttpCallback;

/**
 * Signed form POSTs to the game server. The answer's JSON reaches the callback on the main thread;
 * a failed request or an answer that is not JSON reaches onError.
 */
public class ApiClient {

    public static void post(final String path, Map<String, Object> params, final HttpCallback cb, String signKey) {
        // The body is built on the caller's thread, so an encoding failure in formBody throws to
        // the caller instead of reaching onError.
        final String body = formBody(params, signKey);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // An HTTP error answer still reaches onSuccess if its body is JSON. Only a
                    // request that throws, or a body that JSONObject cannot parse, goes to
                    // onError.
                    result = new JSONObject(request(OrderApi.baseUrl + path, body));
                } catch (Exception e) {
                    // A null exception message becomes the text "null".
                    error = String.valueOf(e.getMessage());
                }
                final JSONObject ok = result;
                final String err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok != null) cb.onSuccess(ok);
                        else cb.onError(err);
                    }
                });
            }
        }, "ApiClient").start();
    }

    /** The form body, its fields sorted, with sign = md5 of the joined fields and the key. */
    static String formBody(Map<String, Object> params, String signKey) {
        StringBuilder plain = new StringBuilder();
        StringBuilder form = new StringBuilder();
        try {
            // TreeMap orders the keys, so the sign does not depend on the caller's map order. A
            // null value becomes "null".
            for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
                String value = String.valueOf(e.getValue());
                plain.append(e.getKey()).append('=').append(value).append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8")).append('&');
            }
            // The sign covers the raw, unencoded fields plus the key. For {b=2, a=1} and key K,
            // plain is "a=1&b=2&K" and the body is "a=1&b=2&sign=<md5>". With no params, only sign
            // is sent.
            form.append("sign=").append(md5(plain + String.valueOf(signKey)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // %02x prints a negative byte as its unsigned value, so each byte gives two hex digits
            // and the result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One POST; the answer's body as text. */
    public static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Codes of 400 and above are read from the error stream, which may be null. In that case
        // the loop reads nothing and an empty string is returned.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; in != null && (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        conn.disconnect();
        return buf.toString("UTF-8");
    }
}
