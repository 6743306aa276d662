/*
 * Exercises the password and end-date dialogs of the password-link page in ShareSettingActivity
 * for a single file. open stores the file under ARG_META_OBJECT in ParcelablePreferences and
 * launches the screen with no extras. It then switches to the password-link page, taps a cell and
 * returns the dialog that the fragment manager holds under the given tag. The end-date test also
 * runs a LocalApiServer that answers every request with one created-link response, so the share
 * request body can be inspected.
 */
package com.milevo.toast.file.view.drive.share.setting;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkDialogsTest {
    private LocalApiServer server;
    private ShareSettingActivity screen;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private Dialog open(int cell, String tag) throws Exception {
        ShareTestSupport.signIn();
        MetaObject file = new MetaObject();
        file.setObjectId("f1");
        file.setObjectName("notes.txt");
        file.setFolder(false);
        ParcelablePreferences.setParcelable("ARG_META_OBJECT", file);
        screen = Robolectric.buildActivity(ShareSettingActivity.class,
                new Intent(AppApplication.appContext, ShareSettingActivity.class)).setup().get();
        // Each click is followed by idle so the page switch and the dialog's fragment transaction
        // have run before the next step.
        screen.findViewById(R.id.btn_password_link_share_page).performClick();
        ShareTestSupport.idle();
        screen.findViewById(cell).performClick();
        ShareTestSupport.idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void passwordTakesUpTo15LettersOrDigitsOnly() throws Exception {
        Dialog dialog = open(R.id.link_password_cell, "LinkPasswordDialogFragment");
        EditText edit = dialog.findViewById(R.id.link_password_dialog_edit);
        // The OK button starts disabled while the field is empty.
        assertFalse(dialog.findViewById(R.id.link_password_dialog_btn_ok).isEnabled());

        // Twenty characters are cut to the first fifteen.
        edit.setText("abcdefghij0123456789");
        assertEquals("abcdefghij01234", edit.getText().toString());
        edit.setText("ab-12");
        // The hyphen makes the input invalid, so OK leaves the dialog open and no password reaches
        // the screen.
        dialog.findViewById(R.id.link_password_dialog_btn_ok).performClick();
        ShareTestSupport.idle();
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) screen.findViewById(R.id.text_link_password)).getText().toString());
    }

    @Test
    public void chosenEndDateIsSentAsTheEndOfThatDay() throws Exception {
        server = new LocalApiServer(200, OK + "{\"shareObjectId\":\"s1\",\"shareUrl\":\"http://127.0.0.1:8480/s/abc\"}}");
        Dialog dialog = open(R.id.link_period_end_cell, "LinkPeriodDialogFragment");
        ((DatePicker) dialog.findViewById(R.id.link_period_datepicker)).updateDate(2027, 0, 31);
        dialog.findViewById(R.id.link_period_dialog_btn_ok).performClick();
        ShareTestSupport.idle();
        screen.findViewById(R.id.btn_share).performClick();

        JSONObject sent = new JSONObject(server.next(60000).body);
        // The expected value is that day at 23:59:59 in the default time zone with zero
        // milliseconds, the last whole second of the day.
        assertEquals(new GregorianCalendar(2027, 0, 31, 23, 59, 59).getTimeInMillis(), sent.getLong("linkEndTimestamp"));
    }
}
