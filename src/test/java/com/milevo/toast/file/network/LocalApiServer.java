/*
 * Runs a JDK HttpServer on the fixed host and port that the app's API base points to. It answers
 * every request with one status and a JSON body picked by path, and records each request so the
 * test can read it back with next. Requests from the debug logger are answered but not recorded.
 */
package com.milevo.toast.file.network;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Serves canned JSON answers on 127.0.0.1:8480, the base the string resources name, and keeps what it received. */
public class LocalApiServer {
    public static class Received {
        public String method;
        public URI uri;
        /**
         * Header names as the JDK's Headers keeps them: first letter upper case, the rest lower
         * case.
         */
        public Map<String, java.util.List<String>> headers;
        public String body;
    }

    private final HttpServer server;
    private final LinkedBlockingQueue<Received> received = new LinkedBlockingQueue<>();

    public LocalApiServer(int status, String json) throws Exception {
        this(status, java.util.Collections.singletonMap("/", json));
    }

    /** Answers each request with the JSON of the longest path prefix it starts with ("{}" if none). */
    public LocalApiServer(int status, Map<String, String> jsonByPath) throws Exception {
        HttpServer created = null;
        // The port is fixed, so a server from an earlier test may still hold it; binding is
        // retried every 100 ms and abandoned with the BindException after about two minutes.
        for (int i = 0; created == null; i++) {
            try {
                created = HttpServer.create(new InetSocketAddress("127.0.0.1", 8480), 0);
            } catch (BindException busy) {
                if (i > 1200) throw busy;
                Thread.sleep(100);
            }
        }
        server = created;
        server.createContext("/", ex -> {
            Received r = new Received();
            r.method = ex.getRequestMethod();
            r.uri = ex.getRequestURI();
            r.headers = ex.getRequestHeaders();
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = r.uri.getPath(), json = "{}", best = "";
            for (Map.Entry<String, String> e : jsonByPath.entrySet()) {
                // For the path "/v2/files/mkdir" with keys "/" and "/v2/files", both match and the
                // longer "/v2/files" wins.
                if (path.startsWith(e.getKey()) && e.getKey().length() >= best.length()) {
                    best = e.getKey();
                    json = e.getValue();
                }
            }
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The declared length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
            // The debug build's logger sends its logs and reads its settings on the same host: not the app's calls.
            if (!path.equals("/v2/log") && !path.startsWith("/v2/appkeys/")) received.add(r);
        });
        server.start();
    }

    public Received next(long millis) throws InterruptedException {
        // Returns null if nothing was recorded within the wait.
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
