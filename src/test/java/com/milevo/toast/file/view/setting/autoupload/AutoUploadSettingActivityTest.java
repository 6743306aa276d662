/*
 * Checks the auto upload folder screen on its own, with a session seeded by SettingTestSupport,
 * files access granted and auto upload allowed in preferences. The folder list loads, and back is
 * refused until a folder is chosen. Tapping the camera row stores that folder in Realm as
 * completed, after which back closes the screen.
 */
package com.milevo.toast.file.view.setting.autoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.updownload.model.AutoUploadFolder;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadSettingActivityTest {

    @Test
    public void choosingACameraFolderStoresItAndLetsTheScreenClose() throws Exception {
        SettingTestSupport.signIn();
        SettingTestSupport.grantAllFilesAccess();
        AppPreferences.setCanAutoUpload(true);

        AutoUploadSettingActivity activity = Robolectric.buildActivity(AutoUploadSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The camera and the two screenshot folders, then the footer.
        SettingTestSupport.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());

        // Back is refused while no folder is chosen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A forced 1000 by 3000 layout binds the rows, so a view holder exists at position 0 to be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AutoUploadFolderAdapter adapter = (AutoUploadFolderAdapter) list.getAdapter();
        // The selection count reaches 1 once the tap has been handled.
        SettingTestSupport.await(() -> adapter.getSelectedCount() == 1);
        assertEquals(1, adapter.getSelectedCount());

        // Built the same way as the app's public DCIM camera folder, so it matches the stored
        // folderPath exactly.
        String camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
        SettingTestSupport.await(() -> storedAndChosen(camera));
        assertTrue(storedAndChosen(camera));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens a Realm on the default configuration, closed by try-with-resources. Returns true only
     * if a row with exactly this folderPath exists and isCompleted.
     */
    private static boolean storedAndChosen(String path) {
        try (Realm realm = Realm.getDefaultInstance()) {
            AutoUploadFolder folder = realm.where(AutoUploadFolder.class).equalTo("folderPath", path).findFirst();
            return folder != null && folder.isCompleted();
        }
    }
}
