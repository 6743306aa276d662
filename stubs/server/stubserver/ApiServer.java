/*
 * Stand-in for the app's cloud server (API, billing, upload, download, drive web, sign-in service and log collector),
 * which can't be had here. Every base address of the app points at http://127.0.0.1:8480/. It keeps its state in
 * memory: each answer is computed from what earlier calls did. The areas are split by file (LaunchApi, SignInApi,
 * DriveApi, ShareApi, DeviceApi, AccountApi, LogApi, Relay); each file's routes list the endpoints it answers.
 * Run it from the tests (ApiServer.start()) or as its own process:
 *   mvn -q -B -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.ApiServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class ApiServer {
    public static final int PORT = 8480;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** Answers one request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** A user of the service: each has a drive and devices of their own; areas keep their state in it. */
    public static class Account {
        public final long userNo;
        public final String name;
        public final String loginType;
        private final Map<Class<?>, Object> state = new ConcurrentHashMap<>();

        Account(long userNo, String name, String loginType) {
            this.userNo = userNo;
            this.name = name;
            this.loginType = loginType;
        }

        @SuppressWarnings("unchecked")
        public <T> T state(Class<T> type, Supplier<T> create) {
            return (T) state.computeIfAbsent(type, k -> create.get());
        }
    }

    /** One request: method (after X-HTTP-Method-Override), path, path variables, query, headers and body. */
    public class Call {
        public final String method;
        public final String path;
        public final Map<String, String> vars = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public final byte[] body;

        Call(HttpExchange exchange, String method, String path, byte[] body) {
            this.exchange = exchange;
            this.method = method;
            this.path = path;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or an empty object. */
        public JSONObject json() throws JSONException {
            String text = text().trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        /** Form fields of a form-encoded body. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return form;
        }

        /** The signed-in user of X-AUTH-TOKEN, or null. */
        public Account account() {
            String token = header("X-AUTH-TOKEN");
            return token == null ? null : sessions.get(token);
        }
    }

    /** An answer: status, content type and bytes, plus extra headers. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] bytes;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = trim(pattern).split("/");
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<>();

    private ApiServer(HttpServer http) {
        this.http = http;
        LaunchApi.register(this);
        SignInApi.register(this);
        DriveApi.register(this);
        ShareApi.register(this);
        DeviceApi.register(this);
        AccountApi.register(this);
        LogApi.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server on 127.0.0.1:8480, waiting for the port while an earlier server still holds it. */
    public static ApiServer start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0));
                server.http.start();
                return server;
            } catch (BindException busy) {
                if (i > 600) throw busy;
                Thread.sleep(100);
            }
        }
    }

    public void stop() {
        Relay relay = (Relay) areas.get(Relay.class);
        if (relay != null) relay.stop();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in on " + BASE);
        Thread.currentThread().join();
    }

    /** Adds a route; the pattern's {name} parts are path variables. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The one object of an area kept by this server (a state shared by all users, or the relay). */
    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> type, Supplier<T> create) {
        return (T) areas.computeIfAbsent(type, k -> create.get());
    }

    /** The real-time relay (started at its first use). */
    public Relay relay() {
        return area(Relay.class, () -> new Relay(this));
    }

    /** The user of this name, made at the first sign-in. */
    public Account account(String name, String loginType) {
        return accounts.computeIfAbsent(loginType + ":" + name, k -> new Account(nextId(), name, loginType));
    }

    /** A new session token for the user. */
    public String openSession(Account account) {
        String token = "session-" + nextId() + "-" + account.userNo;
        sessions.put(token, account);
        return token;
    }

    public void closeSession(String token) {
        if (token != null) sessions.remove(token);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    // ---- answers ----

    /** The app's success envelope around a body (an object, an array, or null). */
    public static Reply ok(Object body) {
        return envelope(200, true, "0", "SUCCESS", null, body);
    }

    /** A failure in the app's envelope: resultCode is the status, detailMessage holds the code. */
    public static Reply fail(int status, String code, String message) {
        JSONObject detail = new JSONObject();
        try {
            detail.put("code", code).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return fail(status, detail);
    }

    public static Reply fail(int status, JSONObject detail) {
        return envelope(status, false, String.valueOf(status), detail.optString("msg", "FAIL"), detail, null);
    }

    private static Reply envelope(int status, boolean successful, String code, String message, JSONObject detail, Object body) {
        try {
            JSONObject header = new JSONObject().put("isSuccessful", successful).put("resultCode", code)
                    .put("resultMessage", message).put("serverTime", System.currentTimeMillis());
            if (detail != null) header.put("detailMessage", detail);
            JSONObject all = new JSONObject().put("header", header);
            if (body != null) all.put("body", body);
            return json(status, all);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plain JSON without the envelope (the sign-in service's answers, the version probe). */
    public static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String contentType, byte[] bytes) {
        return new Reply(status, contentType, bytes);
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        return new Reply(302, "text/plain", new byte[0]).header("Location", location);
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : exchange.getRequestMethod();
            // collapses "//" (a base with a trailing slash and a path with a leading one)
            String path = trim(exchange.getRequestURI().getRawPath().replaceAll("/+", "/"));
            reply = dispatch(exchange, method, path, body);
        } catch (Throwable t) {
            t.printStackTrace();
            reply = fail(500, "SERVER_ERROR", String.valueOf(t));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange, String method, String path, byte[] body) throws Exception {
        String[] parts = path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.parts.length != parts.length) continue;
            Call call = new Call(exchange, method, path, body);
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String p = route.parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    call.vars.put(p.substring(1, p.length() - 1), decode(parts[i]));
                } else {
                    match = p.equals(parts[i]);
                }
            }
            if (!match) continue;
            pathKnown = true;
            if (route.method.equals(method)) return route.handler.handle(call);
        }
        return pathKnown ? fail(405, "METHOD_NOT_ALLOWED", method + " " + path) : fail(404, "NOT_FOUND", path);
    }

    private static String trim(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A JSON array of the given items. */
    public static JSONArray array(Iterable<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) array.put(item);
        return array;
    }
}
