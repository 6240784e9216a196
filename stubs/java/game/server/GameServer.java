/*
 * Stand-in for the game's server (not available here): a small HTTP server on 127.0.0.1 that answers
 * each POST path with the JSON file of the same name in a data folder (stubs/gameserver, "/" in the
 * path written as "_"), or with an answer a test has set; the server time is its clock. It keeps each
 * request's path and form.
 */
package game.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    /** A request as received: its path (without the leading "/") and its form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;

        Request(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }

    private final HttpServer server;
    private final File dataDir = new File("stubs/gameserver");
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts on the port (0: any free one), answering from the data folder. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    /** The base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers a path with this body from now on. */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(new Request(path, parseForm(readAll(exchange.getRequestBody()))));
        String body = answers.get(path);
        if (body == null && path.equals("cymezo/api/getServerTime")) {
            body = "{\"code\":200,\"data\":{\"time\":" + System.currentTimeMillis() + "}}";
        }
        int status = 200;
        if (body == null) {
            File file = new File(dataDir, path.replace('/', '_') + ".json");
            if (file.isFile()) {
                body = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            } else {
                status = 404;
                body = "{\"code\":404,\"msg\":\"not found\"}";
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
