/*
 * Drives the device tab end to end through an archive's life on the emulated external storage. It
 * selects a file and a folder in Docs, compresses them into Docs, then extracts the archive into
 * Docs/out and checks the files on disk. Last, it opens the archive's entry list and steps into a
 * folder entry. Each step waits on DeviceTab.await until the file system and the shown rows agree,
 * so every later step starts from a settled screen.
 */
package com.milevo.toast.file.view.local.compress;

import static com.milevo.toast.file.view.local.DeviceTab.click;
import static com.milevo.toast.file.view.local.DeviceTab.row;
import static com.milevo.toast.file.view.local.DeviceTab.tap;
import static com.milevo.toast.file.view.local.DeviceTab.tapId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.local.filelist.LocalFileListFragment;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Archives: files selected in the device list are compressed, the archive extracted and its entries browsed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalArchiveEntryListActivityTest {
    @Test
    public void compressesSelectedFilesExtractsAndBrowsesTheArchive() throws Exception {
        // Docs holds one top-level file and one folder with a file inside, so the archive has both
        // a plain entry and a nested one.
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(docs, "sub/b.txt").toPath(), "beta".getBytes());
        MainActivity main = DeviceTab.open();
        tap(main, main.getString(R.string.external_storage_name));
        // The storage tile swaps in the file list fragment asynchronously; tapping Docs before its
        // row exists would miss.
        DeviceTab.await(() -> DeviceTab.current(main) instanceof LocalFileListFragment && DeviceTab.has(main, "Docs"));
        tap(main, "Docs");
        DeviceTab.await(() -> DeviceTab.has(main, "a.txt") && DeviceTab.has(main, "sub"));

        // A long press selects the file, a tap adds the folder; the select bar's compress asks where.
        row(main, "a.txt").performLongClick();
        // Lets the long press's switch into select mode finish, so the following click adds to the
        // selection instead of opening the folder.
        DeviceTab.idle();
        click(row(main, "sub"));
        tap(main, main.getString(R.string.menu_compress));
        // The chooser opens on the current folder, so completing at once puts the archive in Docs
        // itself.
        tapId(main, R.id.select_complete_button);
        // The default archive name comes from the app's string resource, so the expected path
        // follows any change to it.
        File zip = new File(docs, main.getString(R.string.archive_file_name) + ".zip");
        // Waits for the row as well as the file, because the next step needs that row's More
        // button.
        DeviceTab.await(() -> zip.exists() && DeviceTab.has(main, zip.getName()));

        // Extracted through its action sheet into a new folder.
        new File(docs, "out").mkdirs();
        click(row(main, zip.getName()).findViewById(R.id.action_button));
        tap(main, main.getString(R.string.menu_extract));
        // The out folder was made on disk before the sheet opened, so the chooser lists it for
        // picking.
        DeviceTab.tapInDialog(main, "out");
        tapId(main, R.id.select_complete_button);
        // Two top-level entries go into a folder named after the archive.
        File out = new File(docs, "out/" + main.getString(R.string.archive_file_name));
        DeviceTab.await(() -> new File(out, "sub/b.txt").exists());
        // File.list returns names in no set order, so they are sorted before the comparison.
        assertEquals(Arrays.asList("a.txt", "sub"), sorted(out.list()));
        // Checks that the extracted content matches the source bytes, not only that the file
        // exists.
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));

        // A tap on the archive lists its entries; a tap on a folder entry opens it.
        tap(main, zip.getName());
        // The tap only records an intent in Robolectric; the entry screen is built from that
        // intent by hand.
        LocalArchiveEntryListActivity screen = Robolectric.buildActivity(LocalArchiveEntryListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        DeviceTab.await(() -> DeviceTab.has(screen, "a.txt") && DeviceTab.has(screen, "sub"));
        tap(screen, "sub");
        // The a.txt check shows the folder's entries replaced the top level, rather than being
        // added below it.
        DeviceTab.await(() -> DeviceTab.has(screen, "b.txt") && !DeviceTab.has(screen, "a.txt"));
    }

    /**
     * Sorts the caller's array in place and returns a fixed-size list view backed by that same
     * array.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
