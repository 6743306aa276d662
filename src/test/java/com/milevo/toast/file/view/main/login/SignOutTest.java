/*
 * Signs in against the stub ApiServer, opens the account page, lays out its list so rows get
 * bound, taps the last row until a dialog appears, confirms it, and checks that all shared login
 * state has been reset. shownDialog is the one way the test finds the dialog, both to know the tap
 * took and to reach its button. The server is stopped in finally so a failing assertion doesn't
 * leave it running.
 */
package com.milevo.toast.file.view.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.login.payco.PaycoIdWrapper;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.setting.mypage.MyPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** Sign-out: a signed-in user logs out from the account page; the session is gone and the app is open to sign in again. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * Returns the first DialogFragment attached to the page, or null while none is.
     */
    private static DialogFragment shownDialog(MyPageActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheAppSignedOut() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            ServerSignIn.signIn("mina", screen -> { });
            assertTrue(LoginConfig.isLoggedIn());

            MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
            RecyclerView list = page.findViewById(R.id.recyclerview);
            // The list is measured and laid out at a fixed 1000 by 4000 pixels so that its rows,
            // the last included, are bound and findViewHolderForAdapterPosition can return one.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            // The logout row is the last; taps are taken once the page has loaded.
            ServerSignIn.idleUntil("the logout dialog", () -> {
                // Each round fetches the last row again, taps it only while no dialog is up so it
                // isn't tapped twice, then idles so the dialog can attach.
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
                if (row != null && shownDialog(page) == null) row.itemView.findViewById(R.id.text_view).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shownDialog(page) != null;
            });
            // Pressing dialog_base_alert_btn1 in the dialog starts the logout.
            shownDialog(page).getDialog().findViewById(R.id.dialog_base_alert_btn1).performClick();

            // (screens the signed-in main screen asked for, such as its permission request, are passed over)
            Intent next = ServerSignIn.mainScreenStartedBy(page);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(LoginConfig.isLoggedIn());
            assertNull(LoginConfig.getLoginId());
            // After logout the type is PREVIEW rather than NONE, and PaycoIdWrapper reports signed
            // out too.
            assertEquals(LoginConfig.TYPE.PREVIEW, LoginConfig.getCurrentType());
            assertFalse(PaycoIdWrapper.INSTANCE.isLogIn());
        } finally {
            server.stop();
        }
    }
}
