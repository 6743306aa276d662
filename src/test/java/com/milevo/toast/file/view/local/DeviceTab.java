/*
 * Drives the app under Robolectric the way a new user reaches the device tab, and gives tests the
 * taps and lookups they need once there. deviceStorage mounts a shared storage, sets its app-op
 * modes and size, and blocks the media browser bind unless mediaService() registered a service
 * first. open() then goes through sign-in, the tutorial's trial button and the main screen, and
 * keeps that screen's controller for leaveMain and backToMain. The view helpers search the shown
 * dialogs first, newest first, then the screen. Every tap and wait runs the main looper through
 * idle, so posted work and layout happen.
 */
package com.milevo.toast.file.view.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.service.MediaPlaybackService;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.LoginActivity;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.main.tab.current.CurrentDeviceTabFragment;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderManager.FavoriteCategory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * A new user's way to the device tab: the sign-in screen's preview entry, the starting tutorial's
 * one-day trial button, then the main screen's device tab. And the taps the device jobs make there.
 */
public final class DeviceTab {

    /** A device's shared storage is mounted and the app has all-files access. */
    public static void deviceStorage() {
        // Same set-up, with all-files access granted as MODE_ALLOWED.
        deviceStorage(AppOpsManager.MODE_ALLOWED);
    }

    /** A device's shared storage is mounted; all-files access is in the given mode. */
    public static void deviceStorage(int allFilesAccess) {
        Application app = RuntimeEnvironment.getApplication();
        // The mount block runs once per application: a later call finds the storage mounted and
        // skips it. For example, open() after grantUsageAccess() calls this again, and the skip
        // keeps usage access from going back to MODE_DEFAULT and keeps the favourite folders from
        // being rebuilt.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowEnvironment.addExternalDir("primary");
            // As on a device, the app's external files folder lies in the shared storage.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            // Must follow the mount and public-directory calls above, since the favourite
            // categories' folders are rebuilt from the storage and public directories as they now
            // stand.
            favouriteFoldersOfThisStorage();
            // Usage access not yet given, as on a new device (Robolectric allows every app-op until told otherwise).
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        }
        // 8 GB, half of it free.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
        // Set on every call, outside the once-only block, so open(mode) always gets the mode it
        // asks for even when the storage is already mounted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), allFilesAccess);
        // Robolectric binds no service by itself: the audio player's media service is bound only where mediaService() made it.
        if (mediaServiceApp != app) {
            // With this action unbindable, the app's bind to the media browser service fails at
            // once instead of waiting. Comparing against the current application keeps a service
            // registered for an earlier test's application from counting, since statics outlive
            // each test's application.
            shadowOf(app).declareActionUnbindable("android.media.browse.MediaBrowserService");
        }
    }

    /**
     * The application that mediaService() last registered its service with; read by deviceStorage.
     */
    private static Application mediaServiceApp;

    /**
     * The audio player's media service, as the system makes it when the app binds it (MediaBrowserCompat's bind):
     * made here and given to the app's binds; its media session is served as the system does (the test runs with
     * SystemMediaSessions.Controller). Before open().
     */
    public static MediaPlaybackService mediaService() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the service is made, so the media session that onCreate creates goes to
        // SystemMediaSessions' session manager and controllers can reach it.
        SystemMediaSessions.install();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).get();
        // Not the controller's create(), which runs the main thread at once: the bind that onCreate makes waits for the binder.
        service.onCreate();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(new ComponentName(app, MediaPlaybackService.class));
        // The intent MediaBrowserCompat binds with is the media browser action aimed at
        // MediaPlaybackService; the shadow answers a matching bind with this service's onBind
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // Recorded only after the bind is registered; deviceStorage then leaves the action
        // bindable for this application.
        mediaServiceApp = app;
        return service;
    }

    /**
     * The favourite folders' categories hold the storage's folders, which the app reads once per process (when
     * FavoriteFolderManager is first used: its static folders, read only by the categories). A device's storage is
     * there before the app starts; here each test has its own, set up after the app started, and a category kept
     * an earlier test's folder: the categories' folders are read again from this storage, as at a start.
     */
    private static void favouriteFoldersOfThisStorage() {
        try {
            Field parent = FavoriteCategory.class.getDeclaredField("parentFile");
            Field target = FavoriteCategory.class.getDeclaredField("targetFolder");
            parent.setAccessible(true);
            target.setAccessible(true);
            for (FavoriteCategory category : FavoriteCategory.values()) {
                // Only the parent folder's name is kept. A DCIM or Pictures parent moves to the
                // public directory of that name in this storage; any other parent moves to the
                // storage root.
                String name = ((File) parent.get(category)).getName();
                File folder = name.equals(Environment.DIRECTORY_DCIM) || name.equals(Environment.DIRECTORY_PICTURES)
                        ? Environment.getExternalStoragePublicDirectory(name) : Environment.getExternalStorageDirectory();
                File was = (File) target.get(category);
                parent.set(category, folder);
                // A null target stays null; otherwise the target keeps its last name component
                // under the new parent, so a target named X under a DCIM parent becomes X inside
                // this storage's DCIM directory.
                target.set(category, was == null ? null : new File(folder, was.getName()));
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the test here instead of leaving an earlier test's
            // folders in place.
            throw new IllegalStateException(e);
        }
    }

    /** Usage access, as granted in the system's settings page. */
    public static void grantUsageAccess() {
        // Mounts first: if the storage were mounted later, deviceStorage's once-only block would
        // put usage access back to MODE_DEFAULT over this grant.
        deviceStorage();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Opens the app as a first-time user, starts the one-day trial and shows the device tab. */
    public static MainActivity open() throws Exception {
        return open(AppOpsManager.MODE_ALLOWED);
    }

    /** The same, with all-files access in the given mode. */
    public static MainActivity open(int allFilesAccess) throws Exception {
        deviceStorage(allFilesAccess);
        // No saved login id, login type NONE and a new tutorial make this a first start for the
        // sign-in screen.
        LoginConfig.setLoginId(null);
        LoginConfig.setCurrentType(LoginConfig.TYPE.NONE);
        AppPreferences.setTutorialNew(true);
        // The refresher is started and awaited before the sign-in screen is built; await runs the
        // main looper until isReady holds or 60 seconds pass.
        AppRefresher.getInstance(RuntimeEnvironment.getApplication()).start();
        await(AppRefresher::isReady);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        idle();
        // A first start shows the tutorial over the sign-in screen.
        View trial = login.findViewById(R.id.one_day_trial_button);
        await(trial::isShown);
        click(trial);
        // The trial tap makes the sign-in screen start the main screen. peek waits without taking
        // the intent; getNext then takes it, and it is used to build MainActivity as the system
        // would.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Kept so that leaveMain and backToMain drive this same screen's lifecycle.
        mainController = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        MainActivity main = mainController.get();
        idle();
        // The trial's welcome: its OK button closes it.
        tapId(main, R.id.ok_button);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The tab is picked by the ordinal of CURRENT_DEVICE, so the tab layout's order has to
        // match TabFragmentType's order.
        tabs.selectTab(tabs.getTabAt(TabFragmentType.CURRENT_DEVICE.ordinal()));
        idle();
        assertTrue(current(main) instanceof CurrentDeviceTabFragment);
        return main;
    }

    /**
     * Set by open(); leaveMain and backToMain need an open() before them.
     */
    private static ActivityController<MainActivity> mainController;

    /** The main screen goes behind a screen it opened. */
    public static void leaveMain() {
        // Pause then stop, as when another activity covers the main screen; the tests build that
        // activity themselves.
        mainController.pause().stop();
    }

    /** The screen it opened has closed: the main screen is in front again. */
    public static void backToMain() {
        // Restart then resume, the way a stopped activity comes back; expects leaveMain to have
        // run.
        mainController.restart().resume();
        idle();
    }

    /** The screen's fragment shown now (not a dialog). */
    public static Fragment current(MainActivity main) {
        Fragment shown = null;
        // Every fragment is checked and the last one that passes wins, so with several candidates
        // the latest in the fragment manager's list is returned; null when none passes.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Dialog fragments are skipped. A fragment counts only when it is resumed, its view is
            // on screen and its user-visible hint is true.
            if (!(f instanceof androidx.fragment.app.DialogFragment) && f.isResumed() && f.getView() != null
                    && f.getView().isShown() && f.getUserVisibleHint()) {
                shown = f;
            }
        }
        return shown;
    }

    /** A tap; the app drops a second tap on the same view within 250 ms, so taps are that far apart. */
    public static void click(View view) throws InterruptedException {
        // A hidden view fails here instead of taking a click that does nothing.
        assertTrue(view + " shown", view.isShown());
        // 260 ms is just over the 250 ms window, so taps a test makes back to back are all taken.
        Thread.sleep(260);
        view.performClick();
        // Runs the tap's posted work and the next frames before the caller looks at the result.
        idle();
    }

    /** The screen toolbar's more item. */
    public static View moreButton(android.app.Activity main) {
        // Finds, under the toolbar, the view whose tag is the MenuItem with id more, through
        // ServerDrive.find and this predicate.
        return com.milevo.toast.file.view.drive.ServerDrive.find(main.findViewById(R.id.toolbar),
                view -> view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).getItemId() == R.id.more);
    }

    /** The shown view whose text is the given one. */
    public static View text(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("No \"" + text + "\" shown");
        }
        return found;
    }

    /** The shown views: the open dialogs' (latest first) then the screen's. */
    public static java.util.List<View> roots(Activity activity) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        // Robolectric's list of dialogs shown so far, oldest first. It is walked backwards so the
        // newest comes first, and dialogs that are no longer showing are left out.
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        // The activity's window always comes last, so a dialog's view with the same text is found
        // before the screen's.
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The shown view with that text, in a dialog or on the screen. */
    public static View find(Activity activity, String text) {
        for (View root : roots(activity)) {
            View found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        // Unlike has(), this fails the test when no root shows the text.
        throw new AssertionError("No \"" + text + "\" shown");
    }

    /** Whether a view with that text is shown. */
    public static boolean has(Activity activity, String text) {
        for (View root : roots(activity)) {
            if (find(root, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Types into the shown dialog's field. */
    public static void type(Activity activity, int fieldId, String text) {
        for (View root : roots(activity)) {
            // The first shown field with that id wins, in dialogs before the screen; setText is
            // called directly, so no key events are sent.
            TextView field = root.findViewById(fieldId);
            if (field != null && field.isShown()) {
                field.setText(text);
                return;
            }
        }
        throw new AssertionError("No field shown");
    }

    /** Taps the shown view with that id, in a dialog or on the screen. */
    public static void tapId(Activity activity, int id) throws InterruptedException {
        // Retries for up to 60 seconds of wall-clock time, running the main looper between tries,
        // since the view may appear only after posted work such as a dialog opening.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            for (View root : roots(activity)) {
                View view = root.findViewById(id);
                if (view != null && view.isShown()) {
                    click(view);
                    return;
                }
            }
            idle();
            Thread.sleep(20);
        }
        // The failure names the id by its resource entry name.
        throw new AssertionError("No " + activity.getResources().getResourceEntryName(id) + " shown");
    }

    /** Taps the shown item with that text (its row, when it sits in a list). */
    public static void tap(Activity activity, String text) throws InterruptedException {
        await(() -> has(activity, text));
        View view = find(activity, text);
        View row = view;
        // Climbs from the text view to its first clickable ancestor, but stops at a list's direct
        // child, so a text inside a RecyclerView row taps the row and never the list; a clickable
        // text view is tapped itself.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView) && !row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
    }

    /** Taps the row with that text in the open dialog (the folder chooser), once its list shows it. */
    public static void tapInDialog(Activity activity, String text) throws InterruptedException {
        // Waits until a dialog is open (more than one root) and the newest dialog,
        // roots(activity).get(0), shows the text.
        await(() -> roots(activity).size() > 1 && find(roots(activity).get(0), text) != null);
        View row = find(roots(activity).get(0), text);
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView) && !row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
    }

    /** The list row showing that text. */
    public static View row(Activity activity, String text) {
        View row = find(activity, text);
        // Climbs until the parent is a RecyclerView, so the text has to sit inside a list row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View find(View view, String text) {
        // Hidden subtrees are cut off here, so only shown views match; the search is depth-first
        // and returns the first match in child order.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares the exact characters, with no trimming or case folding.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what the main thread has due, and the next frames (layout and drawing). */
    public static void idle() {
        // Moves the main looper's clock 50 ms forward and runs what falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Runs the main thread until the condition holds; a slow machine gets 60 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, while idle() moves only the looper's clock.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Checks again after the loop, so a timeout ends in a failed assertion rather than a
        // silent return.
        assertTrue(condition.getAsBoolean());
    }
}
