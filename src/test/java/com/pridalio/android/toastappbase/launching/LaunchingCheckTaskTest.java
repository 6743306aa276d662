/*
 * Robolectric tests for the launching check. They cover how `parseLaunchingPayload` classifies the
 * current version against the latest and minimum versions, how a failed header or an empty body
 * becomes `ParsingError`, that a notice alone means no update, how `normalizeVersion` packs
 * versions into numbers, and how launching URL query values are passed. Each task is built with a
 * null first argument and no-op preferences, and the tests only call its parsing and normalizing
 * methods.
 */
package com.pridalio.android.toastappbase.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.BasePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchingCheckTaskTest {

    private static LaunchingListenerCheckTask task(String currentVersion) {
        return new LaunchingListenerCheckTask(null, BasePreferences.getNoOp(), currentVersion, new HttpsRequest("https://localhost/"));
    }

    /**
     * Builds a launching response. `ok` sets the header's `isSuccessful`, `popupDelay` is fixed at
     * 24, and the version fields are quoted strings while `isRequiredUpdate` is a bare boolean.
     */
    private static String payload(boolean ok, String latest, String minimum, boolean required) {
        return "{\"header\":{\"resultCode\":0,\"resultMessage\":\"SUCCESS\",\"isSuccessful\":" + ok + "},"
                + "\"launching\":{\"androidClient\":{\"latestVersion\":\"" + latest + "\",\"minimumVersion\":\"" + minimum
                + "\",\"isRequiredUpdate\":" + required + ",\"popupDelay\":24}}}";
    }

    /**
     * The `BaseLaunching` singleton is initialized with an app key before the URL is built. The
     * result is parsed as a `Uri` so that query values are read back decoded.
     */
    private static Uri launchingUrl(Map<String, String> parameters) {
        BaseLaunching.instance.init(RuntimeEnvironment.getApplication(), "appkey");
        return Uri.parse(BaseLaunching.instance.makeLaunchingUrl(RuntimeEnvironment.getApplication(), parameters));
    }

    @Test
    public void belowMinimumVersionRequiresUpdate() {
        LaunchingListenerCheckTask task = task("1.0.0");
        // 1.0.0 is below the minimum of 1.1.0, so the result is `Required` even though
        // `isRequiredUpdate` is false.
        task.parseLaunchingPayload(payload(true, "1.2.0", "1.1.0", false));
        assertEquals(BaseLaunchingResult.Required, task.result);
    }

    @Test
    public void betweenMinimumAndLatestRecommendsUpdateOnlyWhenFlagged() {
        LaunchingListenerCheckTask task = task("1.1.5");
        // 1.1.5 lies between 1.0.0 and 1.2.0. With `isRequiredUpdate` true the result is
        // `Recommended`, and with it false the result is `None`.
        task.parseLaunchingPayload(payload(true, "1.2.0", "1.0.0", true));
        assertEquals(BaseLaunchingResult.Recommended, task.result);

        LaunchingListenerCheckTask notFlagged = task("1.1.5");
        notFlagged.parseLaunchingPayload(payload(true, "1.2.0", "1.0.0", false));
        assertEquals(BaseLaunchingResult.None, notFlagged.result);
    }

    @Test
    public void failedHeaderIsParsingError() {
        LaunchingListenerCheckTask task = task("1.0.0");
        // When `isSuccessful` is false, the otherwise valid body is ignored. `result` stays null
        // and `error` is `ParsingError`.
        task.parseLaunchingPayload(payload(false, "1.2.0", "1.0.0", false));
        assertNull(task.result);
        assertEquals(BaseLaunchingError.ParsingError, task.error);
    }

    @Test
    public void emptyBodyIsParsingError() {
        LaunchingListenerCheckTask task = task("1.0.0");
        // An empty body gives the same `ParsingError` as a failed header.
        task.parseLaunchingPayload("");
        assertNull(task.result);
        assertEquals(BaseLaunchingError.ParsingError, task.error);
    }

    @Test
    public void plainNoticeIsNoMaintenance() {
        LaunchingListenerCheckTask task = task("1.2.0");
        // Adds a notice whose time window spans the present. Because the current version equals
        // the latest, the result must still be `None`.
        task.parseLaunchingPayload(payload(true, "1.2.0", "1.0.0", false).replace("\"popupDelay\":24",
                "\"popupDelay\":24,\"notice\":{\"noticeId\":7,\"startTime\":\"2020-01-01T00:00:00+0000\",\"endTime\":\"2999-01-01T00:00:00+0000\"}"));
        assertEquals(BaseLaunchingResult.None, task.result);
    }

    @Test
    public void normalizesVersions() {
        LaunchingListenerCheckTask task = task("1.0.0");
        assertEquals(Long.valueOf(1_000_000_000_000L + 200_000_000L + 30_000L + 4L), task.normalizeVersion("1.2.3.4"));
        assertEquals(Long.valueOf(-1L), task.normalizeVersion("1.2"));
    }

    @Test
    public void launchingUrlSendsTheDeviceModelAsItIs() {
        // `getQueryParameter` decodes its value, so getting back the model with its spaces intact
        // means the URL carries the raw model encoded once.
        ShadowBuild.setModel("Pixel 7 Pro");
        assertEquals("Pixel 7 Pro", launchingUrl(null).getQueryParameter("Model"));
    }

    @Test
    public void launchingUrlSendsCallerParametersAsTheyAre() {
        // Reading back the value with its space and ampersand shows the `&` was escaped, not
        // treated as a parameter separator.
        Map<String, String> parameters = Collections.singletonMap("UserName", "Kim & Lee");
        assertEquals("Kim & Lee", launchingUrl(parameters).getQueryParameter("UserName"));
    }
}
