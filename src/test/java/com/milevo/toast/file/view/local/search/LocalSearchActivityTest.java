/*
 * Drives the device tab's search, from the main screen's menu item into LocalSearchActivity, using
 * DeviceTab helpers to open screens, wait, tap and find rows. Each test first creates files under
 * Robolectric's external storage. It then opens the main screen, clicks the search item, builds
 * the search screen from the intent that click recorded and submits a query through the search
 * field's editor action. The first test checks case-insensitive matches in nested folders and the
 * result counter; the second copies one result through its sheet and deletes two through the
 * selection bar.
 */
package com.milevo.toast.file.view.local.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The device tab's search item; a name typed and searched finds files in any folder, whatever the case. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {
    @Test
    public void searchItemFindsMatchingFilesInSubFoldersAndCountsThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Holiday.mp3 sits two folders down and holidays is a folder at the top. Both contain
        // "holiday" in some case, while work.txt does not.
        new File(root, "Music/old").mkdirs();
        new File(root, "Music/old/Holiday.mp3").createNewFile();
        new File(root, "holidays").mkdirs();
        new File(root, "work.txt").createNewFile();
        MainActivity main = DeviceTab.open();
        assertTrue(shadowOf(main).clickMenuItem(R.id.search));
        // Under Robolectric the menu click only records the started intent, so the search screen
        // is built from that intent by hand.
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class, toSearch).setup().get();
        DeviceTab.idle();

        EditText field = screen.findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(field.isShown()); // the search field is open, not folded into its icon
        field.setText("HOLIDAY");
        // IME_ACTION_SEARCH submits the typed text as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DeviceTab.await(() -> DeviceTab.has(screen, "Holiday.mp3") && DeviceTab.has(screen, "holidays"));
        assertTrue(!DeviceTab.has(screen, "work.txt"));
        TextView counter = screen.findViewById(R.id.result_control_counter);
        // The counter must end in ": 2" for the two matches. The counter text is also the failure
        // message, so a mismatch shows what was displayed.
        assertTrue(counter.getText().toString(), counter.getText().toString().endsWith(": 2"));
    }

    /**
     * A result's More opens the device file sheet, whose copy puts the file in the folder picked (the storage's top);
     * two results selected by a long press and a tap are deleted from the bottom bar.
     */
    @Test
    public void resultsAreCopiedFromTheirSheetAndDeletedFromTheBottomBar() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        new File(docs, "trip1.txt").createNewFile();
        new File(docs, "trip2.txt").createNewFile();
        MainActivity main = DeviceTab.open();
        assertTrue(shadowOf(main).clickMenuItem(R.id.search));
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DeviceTab.idle();
        EditText field = screen.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText("trip");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DeviceTab.await(() -> DeviceTab.has(screen, "trip1.txt") && DeviceTab.has(screen, "trip2.txt"));

        // Advancing the main looper by one second lets delayed work after the list appears finish
        // before its rows are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DeviceTab.click(DeviceTab.row(screen, "trip1.txt").findViewById(R.id.action_button));
        DeviceTab.tap(screen, screen.getString(R.string.menu_copy));
        // The picker's storage entry is chosen, so the copy lands directly in the external storage
        // directory, next to Docs.
        DeviceTab.tapInDialog(screen, screen.getString(R.string.external_storage_name));
        DeviceTab.tapId(screen, R.id.select_complete_button);
        File copy = new File(Environment.getExternalStorageDirectory(), "trip1.txt");
        // Both files must exist, which shows the action copied the file rather than moving it.
        DeviceTab.await(() -> copy.exists() && new File(docs, "trip1.txt").exists());

        // The long press enters selection mode with trip1.txt selected; the tap on trip2.txt adds
        // it, giving the count of 2 that the title shows.
        DeviceTab.row(screen, "trip1.txt").performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DeviceTab.tap(screen, "trip2.txt");
        // The expected title is formatted from the same string resource with the count 2, so the
        // check holds in any locale.
        assertEquals(screen.getString(R.string.select_mode_title, 2),
                ((TextView) screen.findViewById(R.id.top_select_mode_bar).findViewById(R.id.title_textview)).getText().toString());
        DeviceTab.tap(screen, screen.getString(R.string.delete));
        DeviceTab.tapId(screen, R.id.ok_button);
        // Waits until both files are gone from disk, trip2.txt is gone from the list and the
        // selection bar has closed.
        DeviceTab.await(() -> !new File(docs, "trip1.txt").exists() && !new File(docs, "trip2.txt").exists()
                && !DeviceTab.has(screen, "trip2.txt") && !screen.findViewById(R.id.top_select_mode_bar).isShown());
        // The copy at the storage top was never selected, so it must survive the delete.
        assertTrue(copy.exists());
    }
}
