/*
 * Tests RemoteFileListViewModel on its own, with a LocalApiServer in place of the API and EventBus
 * posts in place of relay messages. setUp creates the view model for device PEER, reads the
 * FILE_LIST_REQUEST it sends and keeps that request's messageId. answer builds FILE_LIST_RESPONSE
 * messages whose relateTo can point at that request or at another one. await idles the main looper
 * until its condition holds or 60 seconds pass.
 */
package com.milevo.toast.file.view.remote.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.storage.FileRecord;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.rtcs.RtcsEvent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileListTest {
    /**
     * The store owns the view model; clearing it in tearDown also clears the model.
     */
    private final ViewModelStore store = new ViewModelStore();
    private LocalApiServer server;
    private RemoteFileListViewModel viewModel;
    private String requestId;

    @Before
    public void setUp() throws Exception {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        // DEV1 becomes this device's id, the "to" of every answer built below.
        UserPreferences.setDevicesIdFromServer("DEV1");
        AppSession.clearCachedDeviceId();
        // Every call answers 200 with isSuccessful true.
        server = new LocalApiServer(200, "{\"header\":{\"isSuccessful\":true}}");

        // Opened as RemoteFileListFragment opens it for the device PEER.
        Bundle arguments = new Bundle();
        arguments.putString("ARG_FOLDER_OBJECT_ID", "PEER");
        viewModel = new ViewModelProvider(store, new RemoteFileListViewModel.RemoteFileListViewModelFactory(
                RuntimeEnvironment.getApplication(), arguments)).get(RemoteFileListViewModel.class);

        // Creating the model sends the request; next waits up to 60000 ms for it.
        LocalApiServer.Received sent = server.next(60000);
        assertEquals("/v1/message/send", sent.uri.getPath());
        JSONObject message = new JSONObject(sent.body);
        JSONObject headers = message.getJSONObject("headers");
        assertEquals("FILE_LIST_REQUEST", headers.getString("messageType"));
        assertEquals("PEER", headers.getString("to"));
        // The payload is a JSON string inside the message, so it is parsed a second time; its
        // directory must be the model's root path.
        assertEquals(viewModel.getRootPath(), new JSONObject(message.getString("payload")).getString("directory"));
        // Kept so answers can refer to this request through relateTo.
        requestId = headers.getString("messageId");
    }

    @After
    public void tearDown() {
        store.clear();
        server.stop();
    }

    /** The relay hands the other device's answer in as socket.io does. */
    private static void answer(String relateTo, boolean successful, JSONObject payload) throws Exception {
        // Addressed from PEER to DEV1, the reverse of the request.
        JSONObject headers = new JSONObject().put("messageType", "FILE_LIST_RESPONSE").put("messageId", "m9")
                .put("from", "PEER").put("to", "DEV1").put("relateTo", relateTo).put("isSuccessful", successful)
                .put("version", 4);
        if (!successful) {
            // Failed answers carry errorCode 916, the code the failure test expects to find on the
            // last loading state.
            headers.put("errorCode", 916);
        }
        JSONObject message = new JSONObject().put("headers", headers);
        if (payload != null) {
            // As in the request, the payload travels as a string.
            message.put("payload", payload.toString());
        }
        // The whole message is URL-encoded and posted as a REMOTE_CONTROL_MESSAGE event, which the
        // code under test receives from EventBus.
        EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, URLEncoder.encode(message.toString(), "utf-8")));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // On timeout the loop just stops without failing; the assertions that follow report the
        // outcome.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void answerToAnotherRequestIsIgnoredAndAFailedAnswerEndsTheLoadWithItsCode() throws Exception {
        // An owner held at RESUMED lets the observer receive every state the model emits.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        List<Resource<Boolean>> states = new ArrayList<>();
        viewModel.observeLoading(owner, states::add);

        JSONObject stale = new JSONObject().put("objectName", "old.txt").put("isFolder", false).put("directory", "/ES");
        // A successful answer to a different request, listing one file; the list staying empty
        // shows that this answer was dropped.
        answer("older-request", true, new JSONObject().put("totalCount", 1).put("isRoot", true).put("list", new JSONArray().put(stale)));
        answer(requestId, false, null);

        await(() -> !viewModel.isLoading());
        assertTrue(viewModel.getItems().isEmpty());
        // The last state emitted must hold the error carrying the failed answer's code.
        Resource<Boolean> last = states.get(states.size() - 1);
        assertEquals(916, ((CustomVolleyError) last.error).getErrorCode());
    }

    @Test
    public void aThumbnailStillPendingIsNotAskedForAgain() throws Exception {
        // The first call sends a THUMBNAIL_REQUEST and stores a FileRecord for a.jpg in Realm.
        RemoteRequestManager.getInstance().sendThumbnailResponse("PEER", "/ES", "a.jpg");
        assertEquals("THUMBNAIL_REQUEST", new JSONObject(server.next(60000).body).getJSONObject("headers").getString("messageType"));
        await(() -> Realm.getDefaultInstance().where(FileRecord.class).equalTo("fileName", "a.jpg").findFirst() != null);

        RemoteRequestManager.getInstance().sendThumbnailResponse("PEER", "/ES", "a.jpg");
        // With that record still present, a second call sends nothing, so next returns null after
        // 3000 ms.
        assertNull(server.next(3000));
    }
}
