package com.milevo.toast.file.view.drive.search;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.view.drive.DriveTestSupport;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveSearchTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void tagSearchAsksTheDriveAndListsTheFoundFiles() throws Exception {
        ShareTestSupport.signIn();
        server = new LocalApiServer(200, Collections.singletonMap("/v2/files/virtual-list", OK
                + "{\"list\":[" + DriveTestSupport.file("f1", "beach.jpg", false) + "," + DriveTestSupport.file("f2", "sea.jpg", false) + "],"
                + "\"hasMore\":false,\"totalCount\":2}}"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openSearchWithKey(host, "#trip", ObjectApiQueryBuilder.QueryKey.TAG, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

        LocalApiServer.Received got = server.next(60000);
        assertEquals("GET", got.method);
        assertTrue(got.uri.getRawQuery(), got.uri.getRawQuery().contains("tag"));
        assertTrue(got.uri.getRawQuery(), got.uri.getRawQuery().contains("trip"));
        // A tag search sends the text without its '#'.
        assertFalse(got.uri.getRawQuery().contains("%23"));
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ShareTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Two files and the footer row.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void typedSearchIsKeptInTheHistoryAndRunsAgainFromIt() throws Exception {
        ShareTestSupport.signIn();
        server = new LocalApiServer(200, Collections.singletonMap("/v2/files/virtual-list", OK
                + "{\"list\":[" + DriveTestSupport.file("f2", "sea.jpg", false) + "],\"hasMore\":false,\"totalCount\":1}}"));
        Intent open = new Intent(AppApplication.appContext, SearchActivity.class);
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        first.searchView.setQuery("sea", true);
        assertTrue(server.next(60000).uri.getRawQuery().contains("allName"));
        first.finish();

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        RecyclerView history = again.findViewById(R.id.search_history_list);
        ShareTestSupport.idle();
        assertEquals(1, history.getAdapter().getItemCount());
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShareTestSupport.idle();
        LocalApiServer.Received got = server.next(60000);
        assertTrue(got.uri.getRawQuery(), got.uri.getRawQuery().contains("sea"));
    }
}
