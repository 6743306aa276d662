/*
 * Builds GatherViewModel directly through its Factory against a local API server and checks two
 * gather views. The document gather must load its first page from the cross-drive virtual list
 * with a document query. The bookmark gather must remove the chosen bookmarks, report the count
 * through an observer, and drop those items from its list. open passes the gather type's enum name
 * as the ARG_FOLDER_OBJECT_ID argument. setUp signs in, and tearDown stops the server and signs
 * out.
 */
package com.milevo.toast.file.view.drive.gather;

import static com.milevo.toast.file.view.drive.DriveTestSupport.file;
import static com.milevo.toast.file.view.drive.DriveTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.drive.DriveTestSupport;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GatherViewModelTest {
    private LocalApiServer server;

    @Before
    public void setUp() {
        DriveTestSupport.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        DriveTestSupport.signOut();
    }

    /**
     * Creating the view model alone starts its first load; neither test calls a load method before
     * waiting.
     */
    private static GatherViewModel open(DRIVE_GATHER_TYPE type) {
        Bundle args = new Bundle();
        args.putString("ARG_FOLDER_OBJECT_ID", type.name());
        return new GatherViewModel.Factory(RuntimeEnvironment.getApplication(), args, GatherObjectRepository.getInstance(),
                HashTagRepository.getInstance()).create(GatherViewModel.class);
    }

    @Test
    public void documentGatherListsTheFirstPageAcrossDrives() throws Exception {
        // Every request gets this one page: two documents, more to come, and a lastCursor of c2.
        server = new LocalApiServer(200, ok("{\"hasMore\":true,\"lastCursor\":\"c2\",\"list\":["
                + file("d1", "Plan.pdf", false) + "," + file("d2", "Notes.txt", false) + "]}"));

        GatherViewModel viewModel = open(DRIVE_GATHER_TYPE.DOCUMENT);
        // Waits for both the two items and the loading flag to clear, so the assertions below see
        // a finished page.
        DriveTestSupport.idleUntil(() -> viewModel.getItemCount() == 2 && !viewModel.isLoading());

        assertEquals("Plan.pdf", viewModel.getItem(0).getObjectName());
        // The page's lastCursor c2 is read back through getSearchKeyword.
        assertEquals("c2", viewModel.getSearchKeyword());
        LocalApiServer.Received got = server.next(60000);
        assertEquals("/v2/files/virtual-list", got.uri.getPath());
        // The request goes to the drive-wide virtual list, and its query names the document
        // gather.
        assertTrue(got.uri.getQuery(), got.uri.getQuery().contains("document"));
    }

    @Test
    public void bookmarkViewDropsTheBookmarksItRemoves() throws Exception {
        server = new LocalApiServer(200, ok("{\"hasMore\":false,\"list\":["
                + file("b1", "A.txt", false) + "," + file("b2", "B.txt", false) + "," + file("b3", "C.txt", false) + "]}"));
        GatherViewModel viewModel = open(DRIVE_GATHER_TYPE.BOOKMARK);
        DriveTestSupport.idleUntil(() -> viewModel.getItemCount() == 3 && !viewModel.isLoading());
        // Takes the listing request off the queue, so the next request received is a bookmark
        // removal.
        server.next(60000);

        // The owner stays RESUMED, which counts as active for LiveData, so the count observer
        // receives each value as soon as it is set.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        AtomicReference<Resource<Integer>> count = new AtomicReference<>();
        viewModel.observeCountState(owner, count::set);
        // Copies b1 and b2, the first two items, before checkBookmarks changes the list they came
        // from.
        ArrayList<MetaObject> chosen = new ArrayList<>(viewModel.getSubList(0, 2));
        viewModel.checkBookmarks(chosen);
        // Waits for a SUCCESS state; earlier states such as loading can also reach the observer.
        DriveTestSupport.idleUntil(() -> count.get() != null && count.get().status == Status.SUCCESS);

        // Two removals are reported, leaving only b3 in the list.
        assertEquals(Integer.valueOf(2), count.get().data);
        assertEquals(1, viewModel.getItemCount());
        assertEquals("b3", viewModel.getItem(0).getObjectId());
        // Only the first of the two removals is checked, and the b[12] pattern accepts whichever
        // bookmark was sent first.
        LocalApiServer.Received removed = server.next(60000);
        // Volley sends DELETE as POST with the method override header.
        assertEquals("DELETE", removed.headers.get("X-HTTP-Method-Override").get(0));
        assertTrue(removed.uri.getPath(), removed.uri.getPath().matches("/v1/bookmark/b[12]"));
    }
}
