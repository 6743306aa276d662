/*
 * Drives select mode on the main screen through BaseAppCompatActivity's calls and checks the top
 * and bottom bars. Entering the mode shows the top bar with every bottom tab disabled.
 * updateBottomBar with a selection count enables the tabs, a flag can disable the delete tab
 * alone, and a count of zero disables them all again. clearSelection hides the top bar and ends
 * the mode.
 */
package com.milevo.toast.file.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Select mode on the main screen: bars shown with every tab off until something is selected; clearing ends it. */
@RunWith(RobolectricTestRunner.class)
public class SelectModeTest {

    /**
     * True only if the bar has at least one child and every child's enabled state equals enabled;
     * an empty bar gives false, so the check cannot pass with no tabs.
     */
    private static boolean allTabs(ViewGroup bar, boolean enabled) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).isEnabled() != enabled) return false;
        }
        return bar.getChildCount() > 0;
    }

    @Test
    public void selectModeBarsFollowSelection() {
        LoginConfig.setLoginId(null);
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        // Makes binding to the media browser service fail, so bindService returns false for that
        // action during this test.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(main.getMainLooper()).idle();
        View top = main.findViewById(R.id.top_select_mode_bar);
        ViewGroup bottom = main.findViewById(R.id.bottom_select_mode_bar);

        // What a list fragment asks for on a long press: the tabs start disabled.
        ((BaseAppCompatActivity) main).setSelectMode(true, true, R.menu.bottom_select_mode_menu, BaseAppCompatActivity.tabIndices);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertTrue(allTabs(bottom, false));

        ((BaseAppCompatActivity) main).updateBottomBar(2, false, false, false);
        assertTrue(allTabs(bottom, true));
        ((BaseAppCompatActivity) main).updateBottomBar(2, false, true, false);
        assertFalse(bottom.findViewWithTag(R.id.delete).isEnabled());
        ((BaseAppCompatActivity) main).updateBottomBar(0, false, false, false);
        assertTrue(allTabs(bottom, false));

        main.clearSelection();
        assertEquals(View.GONE, top.getVisibility());
        // Clearing the selection also resets the activity's select-mode flag.
        assertFalse(((BaseAppCompatActivity) main).selectModeActive);
    }
}
