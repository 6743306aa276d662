/*
 * Runs a loopback HTTP server on a free port, records every request as a Call, answers each from a
 * handler registered with route, and points the SDK at that server. A test creates the instance,
 * registers routes and calls initSdk. It then drives the SDK and uses waitFor to pump the main
 * looper until the expected Call or callback appears, and stops the server at the end. initSdk
 * gives the SDK a context whose base-URL strings resolve to baseUrl, so every SDK request lands
 * here. Requests are handled on the server's own threads, which is why calls is a concurrent list.
 */
package com.pridalio.android.paycoid.auth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Looper;

import com.pridalio.android.paycoid.EnvType;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.PaycoIdManager;
import com.pridalio.android.paycoid.PaycoIdManagerConfiguration;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.preference.ServiceProviderPreference;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

/**
 * A local stand-in of the sign-in service for tests, and an SDK initialised against it: the
 * SDK's base-URL string resources answer with this server's address.
 */
public class SignInTestSupport {
    public static final String SPC = "SPC";
    public static final String CLIENT_ID = "CID";
    public static final String CLIENT_SECRET = "SECRET";

    /** One recorded request: method, path, query/form parameters and Authorization header. */
    public static class Call {
        public String method;
        public String path;
        /**
         * Query parameters are parsed first and form-body parameters second into this one map, so
         * a body parameter overwrites a query parameter of the same name.
         */
        public Map<String, String> params = new HashMap<>();
        public String authorization;
    }

    /**
     * The server's handler threads add to this while the test thread reads it; a copy-on-write
     * list lets call() iterate a snapshot without locking.
     */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the method, one space and the decoded path, for example "GET /member/profile"; the
     * query string is never part of the key.
     */
    private final Map<String, Function<Call, String>> routes = new HashMap<>();
    private final HttpServer server;
    public final String baseUrl;

    public SignInTestSupport() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for baseUrl; a backlog of 0
        // uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so an unrouted request is still recorded before it
        // is answered with 404.
        server.createContext("/", exchange -> {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            call.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            parse(exchange.getRequestURI().getRawQuery(), call.params);
            // A GET has an empty body, which parse skips; a form POST adds its fields here.
            parse(readAll(exchange.getRequestBody()), call.params);
            calls.add(call);
            Function<Call, String> route = routes.get(call.method + " " + call.path);
            byte[] body = (route == null ? "" : route.apply(call)).getBytes(StandardCharsets.UTF_8);
            // Without a route the answer is 404 with no body, and a route returning an empty
            // string gives 200 with no body. Length -1 tells HttpServer there is no body, whereas
            // 0 would mean a chunked one.
            exchange.sendResponseHeaders(route == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Ends in a slash so SDK paths append directly, e.g. baseUrl + "oauth2.0/authorize".
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Registering the same method and path again replaces the earlier answer; returning this lets
     * routes chain.
     */
    public SignInTestSupport route(String methodAndPath, Function<Call, String> answer) {
        routes.put(methodAndPath, answer);
        return this;
    }

    /**
     * Matches on path only, ignoring the method, and returns the earliest such request, or null if
     * none arrived.
     */
    public Call call(String path) {
        for (Call call : calls) {
            if (call.path.equals(path)) {
                return call;
            }
        }
        return null;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Initialises the SDK (same configuration in every test: PaycoIdManager keeps the first). */
    public void initSdk() {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the app's package one fixed signature, so code that reads the app's signing
        // signatures finds one.
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.signatures = new Signature[]{new Signature("0a0b0c")};
        PaycoIdManagerConfiguration configuration = new PaycoIdManagerConfiguration.Builder()
                .setServiceProviderCode(SPC).setClientId(CLIENT_ID).setClientSecret(CLIENT_SECRET)
                .setEnvType(EnvType.ALPHA).setLangType(LangType.ENGLISH).build();
        PaycoIdInstance instance = PaycoIdInstance.getInstance();
        if (instance.getAccountManager() != null) {
            // init registers its accounts listener each time; the app calls it once per process
            instance.getAccountManager().removeOnAccountsUpdatedListener(instance.accountsUpdateListener);
        }
        // The SDK gets the wrapped context rather than app, so only lookups through it see the
        // local address.
        PaycoIdManager.getInstance().init(pointedAt(app, baseUrl), configuration);
        // Clearing stored login and service-provider data after init makes each test start signed
        // out, whatever an earlier test left.
        PaycoIdInstance.getInstance().deleteLoginPreference();
        ServiceProviderPreference.get().clear();
    }

    private static Context pointedAt(Context base, final String url) {
        // The id and API URL strings of all three environments are replaced, so the chosen EnvType
        // does not change where requests go.
        final List<Integer> urlIds = Arrays.asList(
                R.string.com_pridalio_android_paycoid_id_url_alpha, R.string.com_pridalio_android_paycoid_api_url_alpha,
                R.string.com_pridalio_android_paycoid_id_url_real, R.string.com_pridalio_android_paycoid_api_url_real,
                R.string.com_pridalio_android_paycoid_id_url_demo, R.string.com_pridalio_android_paycoid_api_url_demo);
        Resources resources = base.getResources();
        // Built over the same assets, display metrics and configuration; only getString(int) is
        // overridden, so lookups through other methods such as getText still return the packaged
        // strings.
        @SuppressWarnings("deprecation")
        final Resources pointed = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return urlIds.contains(id) ? url : super.getString(id);
            }
        };
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return pointed;
            }
        };
    }

    /** Runs the main looper until done holds (HTTP answers arrive on worker threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 60 seconds without throwing, so the caller must assert the condition
        // itself; each round runs queued main-looper tasks and then sleeps 10 ms so worker threads
        // can progress.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs main-looper tasks posted after done turned true, such as listener
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        // Example: "a=1&b&c=x%20y+z" yields a=1, b="" and c="x y z"; URLDecoder also turns '+'
        // into a space, and a repeated key keeps its last value.
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns 0 or -1; decoding as UTF-8 only at the end keeps multi-byte
        // characters intact when they are split across reads.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
