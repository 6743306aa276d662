package com.milevo.toast.file.view.drive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevo.toast.file.view.main.login.ServerSignIn;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a user sees and taps on the windows the app shows, for the drive jobs on the server stand-in. */
public final class ServerDrive {
    private ServerDrive() {
    }

    /** Signs the user in (server stand-in started) and opens the main screen's drive tab. */
    public static com.milevo.toast.file.view.main.MainActivity signIn(String user) throws Exception {
        // The phone has room (64 GB, half of it free), so the device tab doesn't warn of lack of storage.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        com.milevo.toast.file.view.main.MainActivity main = ServerSignIn.signIn(user, screen -> { });
        // The device tab's word that the one-day trial runs, closed by its button.
        if (byId(com.milevo.toast.file.R.id.ok_button) != null) tapId(com.milevo.toast.file.R.id.ok_button);
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(com.milevo.toast.file.R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        waitFor("My drive");
        return main;
    }

    /** The app's windows, newest (a dialog, a sheet) first. */
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> list = new ArrayList<>((List<View>) views.get(instance));
            java.util.Collections.reverse(list);
            return list;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first shown view under root that matches, depth first. */
    public static View find(View root, Predicate<View> match) {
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
        for (View window : windows()) {
            // a button saying it before a title saying the same
            View found = find(window, v -> v instanceof TextView && v.isClickable() && text.contentEquals(((TextView) v).getText()));
            if (found == null) found = find(window, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            if (found != null) return (TextView) found;
        }
        return null;
    }

    /** Taps the view saying text (or the row holding it) on the newest window that shows it. */
    public static void tap(String text) throws InterruptedException {
        ServerSignIn.idleUntil("\"" + text + "\" on the screen", () -> text(text) != null);
        View view = text(text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    /** Taps the shown view of this id on the newest window that has one. */
    public static void tapId(int id) throws InterruptedException {
        ServerSignIn.idleUntil("view " + id + " on the screen", () -> byId(id) != null);
        byId(id).performClick();
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    public static View byId(int id) {
        for (View window : windows()) {
            View found = find(window, v -> v.getId() == id);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts shown on the newest window, for failure messages. */
    public static String texts() {
        return texts(windows().get(0));
    }

    public static String texts(View window) {
        List<String> texts = new ArrayList<>();
        find(window, v -> {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
            return false;
        });
        return texts.toString();
    }

    /** Waits until a window shows the text. */
    public static void waitFor(String text) throws InterruptedException {
        try {
            ServerSignIn.idleUntil("\"" + text + "\"", () -> text(text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; the screen shows " + texts(), e);
        }
    }

    /** Opens the screen the activity started, as the system would; waits for the start. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        ServerSignIn.idleUntil(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.put(controller.get(), new Object[]{controller, from, intent});
        ServerSignIn.idleUntil("the screen", () -> true);
        return controller.get();
    }

    private static final java.util.Map<Activity, Object[]> OPENED = new java.util.WeakHashMap<>();

    /** Once the screen finished: its result goes back to the screen that opened it, which shows again. */
    public static void closed(Activity screen) throws InterruptedException {
        ServerSignIn.idleUntil(screen.getClass().getSimpleName() + " finished", screen::isFinishing);
        Object[] opened = OPENED.remove(screen);
        Activity from = (Activity) opened[1];
        shadowOf(from).receiveResult((android.content.Intent) opened[2], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ((org.robolectric.android.controller.ActivityController<?>) opened[0]).pause().stop().destroy();
        ServerSignIn.idleUntil("the screen before", () -> true);
    }

    public static Activity activityOf(View view) {
        android.content.Context c = view.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
