/*
 * Opens the drive search screen with a signed-in user and a local API server that answers with an
 * empty JSON object. After the main looper runs, the activity must still be open and showing its
 * history fragment. The server is stopped in finally so a failing assertion does not leave it
 * running.
 */
package com.milevo.toast.file.view.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.drive.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drive's search screen opens on its search history (BaseSearchActivity's history fragment). */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Test
    public void searchScreenOpensOnHistory() throws Exception {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        LoginConfig.setLoginId("user-1");
        AppSession.saveUser(new User(), "{}");
        LocalApiServer server = new LocalApiServer(200, "{}");
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
            // Runs queued main-thread work, such as fragment transactions, before the checks.
            shadowOf(search.getMainLooper()).idle();
            assertFalse(search.isFinishing());
            assertTrue(search.historyFragment.isAdded() && search.historyFragment.isVisible());
        } finally {
            server.stop();
        }
    }
}
