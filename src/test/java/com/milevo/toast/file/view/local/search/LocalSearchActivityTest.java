package com.milevo.toast.file.view.local.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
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

/** The device tab's search item; a name typed and searched finds files in any folder, whatever the case. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {
    @Test
    public void searchItemFindsMatchingFilesInSubFoldersAndCountsThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music/old").mkdirs();
        new File(root, "Music/old/Holiday.mp3").createNewFile();
        new File(root, "holidays").mkdirs();
        new File(root, "work.txt").createNewFile();
        MainActivity main = DeviceTab.open();
        assertTrue(shadowOf(main).clickMenuItem(R.id.search));
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class, toSearch).setup().get();
        DeviceTab.idle();

        EditText field = screen.findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(field.isShown()); // the search field is open, not folded into its icon
        field.setText("HOLIDAY");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DeviceTab.await(() -> DeviceTab.has(screen, "Holiday.mp3") && DeviceTab.has(screen, "holidays"));
        assertTrue(!DeviceTab.has(screen, "work.txt"));
        TextView counter = screen.findViewById(R.id.result_control_counter);
        assertTrue(counter.getText().toString(), counter.getText().toString().endsWith(": 2"));
    }
}
