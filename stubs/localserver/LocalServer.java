/*
 * Stand-in for the vendor servers both apps talk to, which can't be had here: one small HTTP
 * server on loopback that does the work of every endpoint the apps call, with its state in
 * memory, plus the TCP port the OpenVPN engine stand-in connects to.
 * Start: java localserver.LocalServer <port> (README).
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {
    static final Gson gson = new Gson();
    private final HttpServer http;
    public final JianguoApi jianguo;
    public final WhaleApi whale;

    public LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        jianguo = new JianguoApi("http://127.0.0.1:" + http.getAddress().getPort());
        whale = new WhaleApi();
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        jianguo.stop();
        whale.stop();
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("local server on http://127.0.0.1:" + server.getPort());
    }

    /**
     * One request: its path with the server prefix taken off, its query and form fields, and its
     * session token.
     */
    static class Request {
        String path;
        final Map<String, String> params = new HashMap<>();
        String token;
    }

    /**
     * What a handler answers: a JSON reply, or raw content such as a page or an image.
     */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object object) {
            return new Reply(200, "application/json; charset=utf-8", gson.toJson(object).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The jianguo reply envelope: status 0 is success.
     */
    static Reply result(int status, String msg, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        reply.add("data", gson.toJsonTree(data));
        return Reply.json(reply);
    }

    static Map<String, String> parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return into;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            // The user server's Host ends in /user, and its pages are reached through /www.
            if (path.startsWith("/user/") || path.startsWith("/www/")) {
                path = path.substring(path.indexOf('/', 1));
            }
            request.path = path;
            parseQuery(uri.getRawQuery(), request.params);
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(body.toString(StandardCharsets.UTF_8), request.params);
                }
            }
            request.token = exchange.getRequestHeaders().getFirst("Token");
            reply = jianguo.handle(request);
            if (reply == null) {
                reply = whale.handle(request);
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        // No keep-alive: a client must not reuse a connection to an earlier run of the server.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
