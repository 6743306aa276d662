/*
 * Checks the auto-upload section of CurrentDeviceInfoActivity after signing in through
 * SettingTestSupport and allowing auto upload. One test registers the DCIM Camera folder through
 * AutoUploadManager, waits through chosen until its Realm record is completed, and only then opens
 * the screen. The other test changes the upload network in the radio dialog and checks both the
 * stored preference and the summary text.
 */
package com.milevo.toast.file.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.view.CommonRadioDialogFragment;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.updownload.model.AutoUploadFolder;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CurrentDeviceInfoActivityTest {

    @Test
    public void autoUploadSummaryNamesTheChosenFolder() throws Exception {
        SettingTestSupport.signIn();
        SettingTestSupport.grantAllFilesAccess();
        AppPreferences.setCanAutoUpload(true);
        String camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
        AutoUploadManager.getInstance().setAutoUploadFolder(camera, true, false);
        // The screen is built only after the record is completed, so the summary can include the
        // folder.
        SettingTestSupport.await(() -> chosen(camera));

        CurrentDeviceInfoActivity activity = Robolectric.buildActivity(CurrentDeviceInfoActivity.class).setup().get();
        TextView folders = activity.findViewById(R.id.setting_auto_upload_folder_textview);
        SettingTestSupport.await(() -> folders.getText().toString().contains("Camera"));
        // await returns on timeout without failing, so this assertion reports the text actually
        // shown.
        assertTrue(folders.getText().toString(), folders.getText().toString().contains("Camera"));
    }

    /** The auto upload's network, chosen in its radio dialog (Wi-Fi only is row 0 and checked first). */
    @Test
    public void autoUploadNetworkIsChosenInItsRadioDialog() throws Exception {
        SettingTestSupport.signIn();
        SettingTestSupport.grantAllFilesAccess();
        AppPreferences.setCanAutoUpload(true);
        AppPreferences.setWifiOnlyAutoUpload(true);
        CurrentDeviceInfoActivity activity = Robolectric.buildActivity(CurrentDeviceInfoActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.setting_cell_auto_upload_network).isShown());

        activity.findViewById(R.id.setting_cell_auto_upload_network).performClick();
        RadioGroup choices = SettingTestSupport.shown(activity, CommonRadioDialogFragment.class).requireView().findViewById(R.id.radio_group);
        // The checked id equals the row, so 0 is the Wi-Fi only choice set above.
        assertEquals(0, choices.getCheckedRadioButtonId());
        // Choosing row 1 and confirming turns Wi-Fi only off and shows the Wi-Fi and cellular
        // label.
        choices.getChildAt(1).performClick();
        SettingTestSupport.pressDialogOk(activity);

        assertFalse(AppPreferences.isWifiOnlyAutoUpload());
        assertEquals(activity.getString(R.string.setting_auto_upload_wifi_cellular),
                ((TextView) activity.findViewById(R.id.setting_auto_upload_network_textview)).getText().toString());
    }

    private static boolean chosen(String path) {
        // try-with-resources closes the Realm instance; the result is true only for a record with
        // exactly this path that is also completed.
        try (Realm realm = Realm.getDefaultInstance()) {
            AutoUploadFolder folder = realm.where(AutoUploadFolder.class).equalTo("folderPath", path).findFirst();
            return folder != null && folder.isCompleted();
        }
    }
}
