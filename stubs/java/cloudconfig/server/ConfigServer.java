/*
 * Stand-in for the cloud-config server (not available here): HTTP on 127.0.0.1 answering the update
 * check (POST /v2/checkUpdate, JSON as app.config.update.check.CheckUpdateRequest sends it) from the
 * configs put into it, and their downloads (GET /download/<code>): each config's file, or a folder's
 * files, packed as a zip and signed with the hex HMAC-SHA256 of the zip under the signature key.
 */
package cloudconfig.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {
    private static class Config {
        int type, version, wifiOnly;
        byte[] zip;
        String sign;
    }

    private final HttpServer server;
    private final String signatureKey;
    private final Map<String, Config> configs = new ConcurrentHashMap<>();
    /** The error_code of the check answers (200: fine). */
    public volatile int errorCode = 200;

    private ConfigServer(String signatureKey) throws IOException {
        this.signatureKey = signatureKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on a free port. */
    public static ConfigServer start(String signatureKey) throws IOException {
        return new ConfigServer(signatureKey);
    }

    /** The update-check URL, the host the client's AreaHost gives. */
    public String checkUpdateUrl() {
        return url() + "v2/checkUpdate";
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a config's version; content is a file or a folder (none for versions up to 0). */
    public void put(String code, int type, int version, boolean wifiOnly, File content) throws Exception {
        Config config = new Config();
        config.type = type;
        config.version = version;
        config.wifiOnly = wifiOnly ? 1 : 0;
        if (content != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                File[] files = content.isDirectory() ? content.listFiles() : new File[]{content};
                for (File file : files) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
            config.zip = buf.toByteArray();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signatureKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(config.zip)) hex.append(String.format("%02x", b));
            config.sign = hex.toString();
        }
        configs.put(code, config);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            if (path.equals("/v2/checkUpdate")) {
                body = check(new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            } else {
                Config config = path.startsWith("/download/") ? configs.get(path.substring(10)) : null;
                body = config == null || config.zip == null ? new byte[0] : config.zip;
                if (body.length == 0) status = 404;
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Lists each asked config that the server has; product_max_version is the highest version held. */
    private byte[] check(JSONObject request) throws Exception {
        JSONArray asked = request.getJSONArray("item_list");
        JSONArray items = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String code = asked.getJSONObject(i).getString("config_code");
            Config config = configs.get(code);
            if (config == null) continue;
            JSONObject item = new JSONObject().put("config_code", code).put("type", config.type)
                    .put("version", config.version).put("download_under_wifi", config.wifiOnly);
            if (config.zip != null) item.put("url", url() + "download/" + code).put("sign", config.sign);
            items.put(item);
        }
        long max = 0;
        for (Config config : configs.values()) max = Math.max(max, config.version);
        return new JSONObject().put("error_code", errorCode).put("product_max_version", max)
                .put("item_list", items).toString().getBytes("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }
}
