/*
 * Part of the server stand-in (see ApiServer): the launch checks the app makes before anything else.
 * GET /version answers the app's own version (read from the manifest the build uses) as current and minimum, or the
 * minimum an operator set (requireVersion) when that is higher, and a maintenance while now lies in the window an
 * operator set (scheduleMaintenance); GET /v2/about/DUMMY is the liveness probe and answers 200 while the server runs.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LaunchApi {
    /** What an operator set: the lowest version the app may run (null: the app's own) and a maintenance window. */
    static final class Operator {
        volatile String minVersion;
        volatile long maintenanceStart;
        volatile long maintenanceEnd;
    }

    private LaunchApi() {
    }

    /** The operator raises the lowest version the app may run (the store's version is then that one). */
    public static void requireVersion(ApiServer server, String minVersion) {
        operator(server).minVersion = minVersion;
    }

    /** The operator announces a maintenance from start to end (epoch milliseconds); the launch check tells of it in that window. */
    public static void scheduleMaintenance(ApiServer server, long start, long end) {
        Operator operator = operator(server);
        operator.maintenanceStart = start;
        operator.maintenanceEnd = end;
    }

    private static Operator operator(ApiServer server) {
        return server.area(Operator.class, Operator::new);
    }

    static void register(ApiServer server) {
        server.route("GET", "version", call -> {
            Operator operator = operator(server);
            String version = operator.minVersion != null ? operator.minVersion : appVersion();
            JSONObject client = new JSONObject().put("currentVersion", version).put("minVersion", version)
                    .put("downloadUrl", ApiServer.BASE + "store").put("noticeUrl", ApiServer.BASE + "notice")
                    .put("privacyUrl", ApiServer.BASE + "privacy").put("termsUrl", ApiServer.BASE + "terms");
            long now = System.currentTimeMillis();
            JSONObject maintenance = operator.maintenanceStart <= now && now < operator.maintenanceEnd
                    ? new JSONObject().put("code", "MAINTENANCE").put("startTimestamp", String.valueOf(operator.maintenanceStart))
                            .put("endTimestamp", String.valueOf(operator.maintenanceEnd))
                    : new JSONObject().put("code", "NONE");
            JSONObject launching = new JSONObject().put("client", client).put("maintenance", maintenance);
            return ApiServer.json(200, new JSONObject().put("launching", launching));
        });
        // Registered before the drive's v2/about/{driveId}, so the probe's fake id is answered here.
        server.route("GET", "v2/about/DUMMY", call -> ApiServer.ok(new JSONObject()));
    }

    /** versionName of the app's manifest. */
    static String appVersion() throws Exception {
        Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(Files.readString(manifest().toPath()));
        if (!m.find()) throw new IllegalStateException("no versionName in " + manifest());
        return m.group(1);
    }

    /** The app's manifest (the one Robolectric's test_config.properties names, else src/main's). */
    private static File manifest() throws java.io.IOException {
        File manifest = new File("src/main/AndroidManifest.xml");
        try (InputStream in = LaunchApi.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            if (in != null) {
                Properties config = new Properties();
                config.load(in);
                manifest = new File(config.getProperty("android_merged_manifest", manifest.getPath()));
            }
        }
        return manifest;
    }
}
