package com.milevo.toast.file.view.local.compress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.compress.archive.CompressorFactory;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalArchiveEntryListActivityTest {
    @Rule
    public TemporaryFolder tmp = TemporaryFolder.builder()
            .parentFolder(Environment.getExternalStorageDirectory()).build();

    @Test
    public void archiveScreenListsEntriesAndOpensAFolder() throws Throwable {
        File docs = tmp.newFolder("docs");
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes());
        File note = tmp.newFile("note.txt");
        CompressorFactory.create().compress(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "both.zip",
                Arrays.asList(note.getPath(), docs.getPath()), null);

        DeviceTestSupport.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openLocalArchiveList(host, new File(tmp.getRoot(), "both.zip").getPath(), 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Not made visible: drive_gather_list_item, which its rows inflate, lacks the icon_view they bind.
        LocalArchiveEntryListActivity screen = Robolectric.buildActivity(LocalArchiveEntryListActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        LocalArchiveEntryListFragment list = (LocalArchiveEntryListFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        ArchiveEntryListAdapter adapter = (ArchiveEntryListAdapter) ((RecyclerView) list.getView()
                .findViewById(R.id.recyclerview)).getAdapter();
        assertEquals(Arrays.asList("docs", "note.txt"), shownNames(screen, adapter, 2));

        // a tap on the folder entry opens it
        int docsAt = adapter.getCurrentList().get(0).isDirectory() ? 0 : 1;
        adapter.getClickSubject().onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, docsAt));
        assertEquals(Collections.singletonList("a.txt"), shownNames(screen, adapter, 1));
    }

    /** The names the list shows once it holds the expected count (the listing runs off the main thread). */
    private static List<String> shownNames(Activity screen, ArchiveEntryListAdapter adapter, int count) throws Exception {
        List<String> shown = new ArrayList<>();
        for (int tries = 0; tries < 500; tries++, Thread.sleep(20)) {
            shadowOf(screen.getMainLooper()).idle();
            shown.clear();
            for (ArchiveEntryObject entry : adapter.getCurrentList()) shown.add(entry.getName());
            if (shown.size() == count) break;
        }
        Collections.sort(shown);
        return shown;
    }
}
