/*
 * Part of the server stand-in (see ApiServer): the launch checks the app makes before anything else.
 * GET /version answers the app's own version (read from the manifest the build uses) as current and minimum, with
 * no maintenance; GET /v2/about/DUMMY is the liveness probe and answers 200 while the server runs.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LaunchApi {
    private LaunchApi() {
    }

    static void register(ApiServer server) {
        server.route("GET", "version", call -> {
            String version = appVersion();
            JSONObject client = new JSONObject().put("currentVersion", version).put("minVersion", version)
                    .put("downloadUrl", ApiServer.BASE + "store").put("noticeUrl", ApiServer.BASE + "notice")
                    .put("privacyUrl", ApiServer.BASE + "privacy").put("termsUrl", ApiServer.BASE + "terms");
            JSONObject launching = new JSONObject().put("client", client)
                    .put("maintenance", new JSONObject().put("code", "NONE"));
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
