/*
 * Checks the order of the requests HashTagViewModel.saveTags sends to a local API server. Removals
 * go first, as a request carrying a DELETE method override, and additions follow as a plain POST.
 * A failed removal ends the save with an error and sends no additions. saving builds the view
 * model, keeps its save result observed, and starts a save that removes and adds tags on file f1.
 */
package com.milevo.toast.file.view.drive.hashtag;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milevo.toast.file.model.hashtag.HashTagSaveResponse;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashTagViewModelTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private HashTagViewModel saving(List<String> removed, List<String> added) {
        HashTagViewModel model = new HashTagViewModel(new HashTagRepository(), GatherObjectRepository.getInstance());
        // The no-op observer keeps the save result LiveData observed while the test polls
        // getValue.
        model.getSaveResult().observeForever(r -> { });
        model.saveTags(Collections.singletonList("f1"), removed, added);
        return model;
    }

    @Test
    public void removedTagsGoFirstThenTheAddedOnes() throws Exception {
        ShareTestSupport.signIn();
        // Every request succeeds with the same empty body, whichever tag call it is.
        server = new LocalApiServer(200, OK + "{}}");
        HashTagViewModel model = saving(Collections.singletonList("old"), Arrays.asList("new"));

        ShareTestSupport.await(() -> model.getSaveResult().getValue().status == Status.SUCCESS);
        assertEquals(Status.SUCCESS, model.getSaveResult().getValue().status);

        LocalApiServer.Received removal = server.next(60000);
        // The first request received is the removal, sent with a DELETE method override and
        // carrying only the removed tag.
        assertEquals("DELETE", removal.headers.get("X-http-method-override").get(0));
        assertEquals("[\"old\"]", new JSONObject(removal.body).getJSONArray("tags").toString());
        LocalApiServer.Received addition = server.next(60000);
        assertEquals("POST", addition.method);
        // The addition follows as a real POST with no override header.
        assertNull(addition.headers.get("X-http-method-override"));
        assertEquals("[\"new\"]", new JSONObject(addition.body).getJSONArray("tags").toString());
    }

    @Test
    public void aFailedRemovalSendsNoAdditions() throws Exception {
        ShareTestSupport.signIn();
        // Every request fails with 500, so the first request, the removal, fails.
        server = new LocalApiServer(500, "{\"header\":{\"isSuccessful\":false,\"resultCode\":500}}");
        HashTagViewModel model = saving(Collections.singletonList("old"), Arrays.asList("new"));

        // Takes the failed removal off the queue before waiting for the result.
        server.next(60000);
        ShareTestSupport.await(() -> model.getSaveResult().getValue() != null
                && model.getSaveResult().getValue().status == Status.ERROR);
        Resource<HashTagSaveResponse> result = model.getSaveResult().getValue();
        assertEquals(Status.ERROR, result.status);
        // No request arrives within one second, so no addition was sent after the failure.
        assertNull(server.next(1000));
    }
}
