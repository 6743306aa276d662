/*
 * Runs the app start under Robolectric with native graphics. One test goes from the launcher
 * through ServerSignIn to the drive tab's root list, printing each screen's visible texts and
 * saving a PNG of the last. The other opens MainActivity as a preview sign-in and visits every
 * tab. Both tests share one ApiServer, started once per class. printTexts walks the view tree
 * depth-first and skips hidden subtrees, so only what a user would see is printed.
 */
package com.milevo.toast.file.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import stubserver.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Static so that the class-level setup and teardown start and stop one server for both tests.
     */
    private static ApiServer api;

    /** The server stand-in is up before Robolectric creates the Application, whose logger asks for its settings at once. */
    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    /**
     * The start command: the server stand-in, then the app from the launcher as a user starts it, signed in with
     * PAYCO up to the main screen with the drive tab's root list; each screen's texts are printed.
     */
    @Test
    public void launcherStartSignsInAndShowsTheDriveRoot() throws Exception {
        // printScreen runs on each screen ServerSignIn passes, so the output lists the screens in
        // the order the start shows them.
        MainActivity main = ServerSignIn.signIn("user1", AppStartTest::printScreen);
        Fragment root = ServerSignIn.openDriveRoot(main);
        showScreen(main);
        assertTrue(root.getView().isShown());
        // A device with Play services starts without a word.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void printScreen(Activity activity) {
        // Idling first lets layouts and posted updates finish, so the printed texts are what the
        // screen settles on.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    /** Prints the screen's shown texts and saves it as target/start-screen.png. */
    static void showScreen(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(decor);
        // Math.max keeps both sizes at least 1, because Bitmap.createBitmap rejects a width or
        // height of 0, which a decor view that has not been laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates its target folder if it is
        // missing.
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, and a hidden view's children are never shown, so
        // returning here skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so blank fields print no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void mainScreenShowsEachTabsFragment() {
        // What LoginActivity stores on a preview sign-in before it opens the main screen.
        LoginConfig.setLoginId(null);
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        // The audio player's media service isn't under test; its binding fails as it may on a device.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(main.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.main_pager);
        // There is one tab per TabFragmentType value, in declaration order, so each type's ordinal
        // is both its tab index and its pager page.
        assertEquals(TabFragmentType.values().length, tabs.getTabCount());
        for (TabFragmentType type : TabFragmentType.values()) {
            tabs.selectTab(tabs.getTabAt(type.ordinal()));
            // Idling after each selection lets the pager switch pages and attach the fragment
            // before the checks run.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(type.ordinal(), pager.getCurrentItem());
            // Preview sign-in, billing unpaid: the preview drive and the subscription-ended page.
            Fragment shown = main.getCurrentFragment(null, false);
            assertEquals(type.getFragmentClass(true, true), shown.getClass());
            // The fragment must report itself visible to the user and its view must be shown, so a
            // page that is attached but off screen fails.
            assertTrue(type + " shown", shown.getUserVisibleHint() && shown.getView().isShown());
            // Below the tab bar, with room on the screen (a tab's icon once stretched the bar over it).
            assertTrue(type + " has room", shown.getView().getHeight() > 0);
        }
    }
}
