/*
 * Finds, reads and taps views across every window the app has open, as a user would, and moves
 * between activities that Robolectric only records as started. windows lists the root views newest
 * first, and find and text search them. tap, tapId and waitFor wait through ServerSignIn.idleUntil
 * before they act. next builds a started activity and remembers its controller, opener and intent
 * in OPENED; closed later uses these to hand back the result and tear the screen down, so closed
 * needs a screen that next opened. The photo helpers draw frames by hand, because Robolectric
 * never draws on its own.
 */
package com.milevo.toast.file.view.drive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a user sees and taps on the windows the app shows, for the drive jobs on the server stand-in. */
public final class ServerDrive {
    /**
     * No instances; everything is static.
     */
    private ServerDrive() {
    }

    /** Signs the user in (server stand-in started) and opens the main screen's drive tab. */
    public static com.milevo.toast.file.view.main.MainActivity signIn(String user) throws Exception {
        // The phone has room (64 GB, half of it free), so the device tab doesn't warn of lack of storage.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        // The callback given to ServerSignIn.signIn does nothing here.
        com.milevo.toast.file.view.main.MainActivity main = ServerSignIn.signIn(user, screen -> { });
        // (the permission screen the main screen asked for at its start is passed over)
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        // The device tab's word that the one-day trial runs, closed by its button.
        if (byId(com.milevo.toast.file.R.id.ok_button) != null) tapId(com.milevo.toast.file.R.id.ok_button);
        // Tab index 1 is the drive tab; the wait for "My drive" below confirms that its list came
        // up.
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(com.milevo.toast.file.R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        waitFor("My drive");
        return main;
    }

    /** The app's windows, newest (a dialog, a sheet) first. */
    public static List<View> windows() {
        try {
            // WindowManagerGlobal's mViews holds each window's root view in the order the windows
            // were added, and there is no public accessor, so it is read by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // A copy is reversed, so index 0 is the newest window and windows opening or closing
            // later don't change the list being walked.
            List<View> list = new ArrayList<>((List<View>) views.get(instance));
            java.util.Collections.reverse(list);
            return list;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The first shown view under root that matches, depth first. */
    public static View find(View root, Predicate<View> match) {
        // A hidden view returns null before its match is tested, so nothing inside a hidden
        // subtree is ever found. The search is preorder, first child first.
        if (!root.isShown()) return null;
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown text view saying text, on the newest window that has one; null if none. */
    public static TextView text(String text) {
        // Windows are tried newest first, so a dialog's text wins over the same text on the screen
        // under it.
        for (View window : windows()) {
            // a button saying it before a title saying the same
            View found = find(window, v -> v instanceof TextView && v.isClickable() && text.contentEquals(((TextView) v).getText()));
            // Any text view with the text is searched for only when no clickable one matched on
            // this window.
            if (found == null) found = find(window, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            if (found != null) return (TextView) found;
        }
        return null;
    }

    /** Taps the view saying text (or the row holding it) on the newest window that shows it. */
    public static void tap(String text) throws InterruptedException {
        // The view is looked up again after the wait, because the wait keeps no result.
        ServerSignIn.idleUntil("\"" + text + "\" on the screen", () -> text(text) != null);
        View view = text(text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // By now view is the text view itself or its nearest clickable ancestor, so tapping a
        // label inside a list row clicks the row.
        view.performClick();
        // The condition is already true; the call only gives the tap's posted work a pass of the
        // looper.
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    /** Taps the shown view of this id on the newest window that has one. */
    public static void tapId(int id) throws InterruptedException {
        ServerSignIn.idleUntil("view " + id + " on the screen", () -> byId(id) != null);
        // byId is called again after the wait, which again keeps no result.
        byId(id).performClick();
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    public static View byId(int id) {
        for (View window : windows()) {
            // Only shown views are searched, so a hidden view with the same id on a newer window
            // is passed over.
            View found = find(window, v -> v.getId() == id);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts shown on the newest window, for failure messages. */
    public static String texts() {
        // Index 0 is the newest window; with no window open, get(0) throws.
        return texts(windows().get(0));
    }

    public static String texts(View window) {
        List<String> texts = new ArrayList<>();
        // The predicate always returns false, so find visits every shown view and returns null;
        // the texts are collected as a side effect, in preorder.
        find(window, v -> {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
            return false;
        });
        // Prints as a list, for example [My drive, Trip].
        return texts.toString();
    }

    /** Waits until a window shows the text. */
    public static void waitFor(String text) throws InterruptedException {
        try {
            ServerSignIn.idleUntil("\"" + text + "\"", () -> text(text) != null);
        } catch (AssertionError e) {
            // The AssertionError from the wait is rethrown with the current screen's texts,
            // keeping the original as its cause.
            throw new AssertionError("\"" + text + "\" not shown; the screen shows " + texts(), e);
        }
    }

    /** Opens the screen the activity started, as the system would; waits for the start. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // peek doesn't consume the intent, so waiting on it loses nothing; getNextStartedActivity
        // then takes it.
        ServerSignIn.idleUntil(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class is checked before the activity is built, so a wrong screen fails here
        // by name.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume until it is visible.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Controller, opener and intent are stored at indices 0, 1 and 2; closed reads them by
        // those indices.
        OPENED.put(controller.get(), new Object[]{controller, from, intent});
        ServerSignIn.idleUntil("the screen", () -> true);
        return controller.get();
    }

    /**
     * Weak keys let screens that never reach closed be garbage-collected.
     */
    private static final java.util.Map<Activity, Object[]> OPENED = new java.util.WeakHashMap<>();

    /** Once the screen finished: its result goes back to the screen that opened it, which shows again. */
    public static void closed(Activity screen) throws InterruptedException {
        ServerSignIn.idleUntil(screen.getClass().getSimpleName() + " finished", screen::isFinishing);
        // The entry is null for a screen that next didn't open, and the next line then throws
        // NullPointerException.
        Object[] opened = OPENED.remove(screen);
        Activity from = (Activity) opened[1];
        // The opener receives the result as an answer to the original intent, with the closing
        // screen's result code and data.
        shadowOf(from).receiveResult((android.content.Intent) opened[2], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ((org.robolectric.android.controller.ActivityController<?>) opened[0]).pause().stop().destroy();
        ServerSignIn.idleUntil("the screen before", () -> true);
    }

    /** An 80x60 PNG of one colour. */
    public static byte[] png(int rgb) throws java.io.IOException {
        // TYPE_INT_RGB has no alpha channel, so only the low 24 bits of rgb take effect.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) for (int y = 0; y < 60; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // Encoded into memory; nothing is written to disk.
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** In a photo viewer of two photos, swiped to the other one: its page. */
    public static View otherPage(androidx.fragment.app.FragmentActivity viewer) throws InterruptedException {
        androidx.viewpager2.widget.ViewPager2 pager = viewer.findViewById(com.milevo.toast.file.R.id.view_pager);
        ServerSignIn.idleUntil("both photos' pages", () -> pager.getAdapter().getItemCount() == 2);
        // 1 - current swaps pages: 0 becomes 1 and 1 becomes 0. false turns off the smooth scroll,
        // so the switch happens at once.
        pager.setCurrentItem(1 - pager.getCurrentItem(), false);
        ServerSignIn.idleUntil("the other page", () -> true);
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, so the
        // current page's fragment is found by that tag.
        return viewer.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem())).getView();
    }

    /**
     * The screen of a photo viewer's page: a device draws the window frame after frame, Robolectric draws none, and
     * the page's image view decodes its photo from its first frame on and shows it on a later one. Frames are drawn
     * (with GraphicsMode NATIVE) until the page's photo is ready, then the screen is saved as target/name.png; the
     * view is laid out with room and the screen at its centre shows the photo's colour.
     */
    public static void photoShown(Activity screen, View page, String name, int rgb) throws Exception {
        SubsamplingScaleImageView image = page.findViewById(com.milevo.toast.file.R.id.subsamplingscale_imageview);
        View window = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        ServerSignIn.idleUntil("the photo drawn", () -> {
            // Each check draws a whole frame into the same bitmap; these draws are what let the
            // image view move its decoding along.
            window.draw(new Canvas(frame));
            return image.isReady();
        });
        ServerSignIn.idleUntil("the page shown", () -> true);
        // A last frame is drawn after the image is ready and the looper has idled, so the saved
        // bitmap shows the page as it is now.
        window.draw(new Canvas(frame));
        // The path is relative to the working directory, under target.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        org.junit.Assert.assertTrue("laid out with room", image.isShown() && image.getWidth() > 0 && image.getHeight() > 0);
        int[] at = new int[2];
        // Window coordinates match the bitmap's, because the bitmap covers the decor view from its
        // top-left corner.
        image.getLocationInWindow(at);
        // The centre pixel has its alpha masked off and is compared as hex, so a failure shows
        // both colours; for example rgb 0x2E7D32 is expected as "2e7d32".
        org.junit.Assert.assertEquals(Integer.toHexString(rgb), Integer.toHexString(frame.getPixel(at[0] + image.getWidth() / 2, at[1] + image.getHeight() / 2) & 0xFFFFFF));
    }

    public static Activity activityOf(View view) {
        // Wrappers such as theme wrappers are unwrapped until the Activity under them is reached.
        android.content.Context c = view.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
