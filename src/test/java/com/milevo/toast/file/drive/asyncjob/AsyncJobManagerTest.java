/*
 * Feeds AsyncJobManager completion messages shaped like a realtime server's and reads the toast
 * each one produces. completeMessage builds the URL-encoded JSON payload, and toastAfter posts it
 * as an RtcsEvent, then waits for the toast on the main looper. The test signs in on device DEV1
 * and turns on the debug flag before building a manager through its non-public constructor;
 * tearDown signs out again.
 */
package com.milevo.toast.file.drive.asyncjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.view.drive.DriveTestSupport;

import java.lang.reflect.Constructor;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsyncJobManagerTest {

    /**
     * The job's deviceId is "DEV1" and its id comes from the type. "result" goes in as a JSON
     * string, not a nested object, and the whole payload is URL-encoded as UTF-8.
     */
    private static String completeMessage(String type, String[] success, String[] fail, String[] codes) throws Exception {
        JSONObject result = new JSONObject()
                .put("success", new JSONArray(success))
                .put("fail", new JSONArray(fail))
                .put("failErrorCode", new JSONArray(codes));
        JSONObject job = new JSONObject().put("asyncJobType", type).put("deviceId", "DEV1").put("id", "job-" + type);
        String json = new JSONObject().put("job", job).put("result", result.toString()).toString();
        return URLEncoder.encode(json, "utf-8");
    }

    /**
     * The toast isn't shown synchronously, so this polls every 20 ms for up to 60 seconds, idling
     * the main looper each time so posted work runs. ShadowToast.reset first clears toasts from
     * earlier calls, and the text is read from the layout's toast_textview.
     */
    private static String toastAfter(AsyncJobManager manager, String message) throws Exception {
        ShadowToast.reset();
        manager.onMessageEvent(new RtcsEvent(RtcsEvent.TYPE.COMPLETE_MESSAGE, message));
        Toast toast = null;
        for (long end = System.currentTimeMillis() + 60000; toast == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            toast = ShadowToast.getLatestToast();
        }
        assertNotNull(toast);
        return ((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString();
    }

    @After
    public void tearDown() {
        DriveTestSupport.signOut();
    }

    @Test
    public void completeMessagesComeFromTheArraysAndFailDetailFollowsCodeTableOrder() throws Exception {
        // Signed in on device DEV1: a preview sign-in's device is LOCAL_ID, whose jobs show no toast.
        DriveTestSupport.signIn();
        AppSession.setDebugEnabled(true);
        // A fresh manager, so its handler thread belongs to this test.
        Constructor<AsyncJobManager> constructor = AsyncJobManager.class.getDeclaredConstructor();
        // Needed because the constructor isn't public.
        constructor.setAccessible(true);
        AsyncJobManager manager = constructor.newInstance();

        // Two successes and no failures give the "complete" text, with both counts taken from the
        // success array.
        assertEquals("Delete complete: 2 of 2 items", toastAfter(manager,
                completeMessage("DELETE", new String[]{"a", "b"}, new String[0], new String[0])));
        // 404.NOT_FOUND stands before 409.CONFLICT in ErrorCodeTable, whatever the list order.
        assertEquals("Copy failed for 2 of 3 items The item was not found, so copy is not possible.", toastAfter(manager,
                completeMessage("COPY", new String[]{"a"}, new String[]{"b", "c"}, new String[]{"409.CONFLICT", "404.NOT_FOUND"})));
        // With no successes the text reads "all 1 items", and the 500.UNKNOWN code gives the
        // generic move error.
        assertEquals("Move failed for all 1 items An error occurred during move.", toastAfter(manager,
                completeMessage("MOVE", new String[0], new String[]{"x"}, new String[]{"500.UNKNOWN"})));
    }
}
