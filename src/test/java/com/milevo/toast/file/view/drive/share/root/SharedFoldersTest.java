/*
 * Checks the shared-with-me root list against a LocalApiServer that answers by request path.
 * ShareRootFragment is hosted in a bare activity with the "TOME" folder id. It lists shared
 * objects, gets a token for shared folder s1 through the authorize call, and reads that folder's
 * children with the token. The test gathers every request the server received until the children
 * request appears. It then checks the list queries, the authorization header and the rows shown.
 */
package com.milevo.toast.file.view.drive.share.root;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedFoldersTest {
    private LocalApiServer server;

    @After
    public void stop() {
        // Stops the server even when the test fails, so it does not outlive the test.
        if (server != null) server.stop();
    }

    @Test
    public void sharedWithMeListsTheFolderAndReadsItsFilesWithTheShareToken() throws Exception {
        ShareTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/share-files/virtual-list", OK + "{\"list\":[{\"objectId\":\"d1\",\"objectName\":\"Trip\",\"isFolder\":true,\"iconType\":\"FOLDER\","
                + "\"shareInfo\":{\"shareObjectId\":\"s1\",\"type\":\"TO_USER\"}}],\"hasMore\":false,\"totalCount\":1}}");
        answers.put("/v2/share/s1/authorize", OK + "{\"token\":\"tok-s1\"}}");
        answers.put("/v2/files/d1/virtual-list", OK + "{\"list\":[{\"objectId\":\"p1\",\"objectName\":\"a.txt\",\"iconType\":\"DOCUMENT\"}],\"hasMore\":false,\"totalCount\":1}}");
        server = new LocalApiServer(200, answers);
        // Hosted as MainActivity.showContentFragment hosts it when DriveTabFragment asks for "shared with me".
        Bundle args = new Bundle();
        args.putString("ARG_FOLDER_OBJECT_ID", "TOME");
        args.putBoolean("ARG_CAN_GO_MY_DIRVE", true);
        // A plain AppCompatActivity stands in for the main screen; only the arguments and the
        // content tag are reproduced.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareRootFragment fragment = new ShareRootFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "NAME_CONTENT_FRAGMENT").commitNow();

        List<LocalApiServer.Received> got = new ArrayList<>();
        // Each poll drains whatever next(0) hands out until it returns null, then checks whether
        // the children request has arrived.
        ShareTestSupport.await(() -> {
            try {
                for (LocalApiServer.Received r; (r = server.next(0)) != null; ) got.add(r);
            } catch (InterruptedException e) {
                // The supplier cannot throw a checked exception, so interruption is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return got.stream().anyMatch(r -> r.uri.getPath().equals("/v2/files/d1/virtual-list"));
        });
        List<String> lists = new ArrayList<>();
        LocalApiServer.Received children = null;
        for (LocalApiServer.Received r : got) {
            if (r.uri.getPath().equals("/v2/share-files/virtual-list")) lists.add(r.uri.getRawQuery());
            if (r.uri.getPath().equals("/v2/files/d1/virtual-list")) children = r;
        }
        // The shared list is expected to be requested twice, and the first of those queries must
        // name TOME.
        assertEquals(2, lists.size());
        assertTrue(lists.get(0), lists.get(0).contains("TOME"));
        // The token from the s1 authorize answer is sent prefixed with SHARE.
        assertEquals("SHARE tok-s1", children.headers.get("X-authorization").get(0));

        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // Rows can appear after the requests, so this waits separately until the adapter holds
        // more than one item.
        ShareTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertTrue(list.getAdapter().getItemCount() > 1);
    }
}
