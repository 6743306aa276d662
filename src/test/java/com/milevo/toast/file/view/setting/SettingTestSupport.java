/*
 * Helpers shared by the setting-screen tests. They seed a signed-in session in the app's stores,
 * set the all-files-access app-op, find and press buttons inside shown dialog fragments, open
 * screens from the main screen's menu tab and read back the intents those screens start, and call
 * the local API server directly over HTTP. Almost every helper idles the main looper before it
 * inspects state, so posted fragment transactions, clicks and activity starts have already run.
 * await and mainScreen hand the waiting to ServerSignIn. Tests call signIn or mainScreen before
 * building any screen, because the screens read the state these leave.
 */
package com.milevo.toast.file.view.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerFragment;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Signs a user in as LoginActivity leaves it; waits for the server's answers while the main looper's clock runs. */
public final class SettingTestSupport {
    /**
     * Prefix of a successful response envelope: the header, then the opening of the body member.
     * Callers append the body object plus one extra closing brace that closes the envelope, as in
     * OK + "{\"driveId\":\"d1\"}}".
     */
    public static final String OK = "{\"header\":{\"isSuccessful\":true,\"resultCode\":0},\"body\":";

    private SettingTestSupport() {
    }

    /**
     * Sets the state with no network call. It writes the installed version name into the shadowed
     * package info, stores user 7 through AppSession along with its matching JSON, then records
     * the login type and login id in LoginConfig. Tests call it before building the screen they
     * check.
     */
    public static void signIn() {
        shadowOf(AppApplication.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppApplication.appContext.getPackageName()).versionName = "2.1.0";
        User user = new User();
        user.setUserNo(7);
        user.setDisplayId("me@test");
        AppSession.saveUser(user, "{\"userNo\":7,\"displayId\":\"me@test\"}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        LoginConfig.setLoginId("login-token");
    }

    /** What the user grants in the system's "all files access" page. */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets MODE_ALLOWED for the app's own uid and package on the shadowed AppOpsManager.
        // denyAllFilesAccess sets MODE_IGNORED for the same op, uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** All files access not (yet) granted. */
    public static void denyAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_IGNORED, not MODE_ALLOWED, for the same op and app as in grantAllFilesAccess.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** Presses OK on the dialog fragment the activity shows (waiting for it to open). */
    public static void pressDialogOk(FragmentActivity activity) throws InterruptedException {
        pressDialogButton(activity, R.id.ok_button);
    }

    public static void pressDialogButton(FragmentActivity activity, int buttonId) throws InterruptedException {
        // One-element array, because the lambda may only capture effectively final locals; it
        // still lets the lambda hand the found button back out.
        View[] button = new View[1];
        await(() -> (button[0] = dialogButton(activity, buttonId)) != null);
        // If the wait ends without a button, the error lists the fragments that were present, to
        // show what was on screen instead.
        if (button[0] == null) throw new AssertionError("no dialog shown: " + activity.getSupportFragmentManager().getFragments());
        button[0].performClick();
        // Idling after the click runs whatever the click posted to the main looper, such as the
        // dialog's dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first view with the id inside a dialog fragment that is added and has a view.
     * Other fragments are skipped even if they hold the same id. It returns null when nothing
     * matches, which keeps the await polling.
     */
    private static View dialogButton(FragmentActivity activity, int buttonId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View button = fragment.getView() == null ? null : fragment.getView().findViewById(buttonId);
            if (fragment instanceof DialogFragment && fragment.isAdded() && button != null) return button;
        }
        return null;
    }

    /**
     * Idles first so pending fragment transactions are committed, then returns the first fragment
     * of the type. It throws rather than returning null, so callers can use the result directly.
     */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // The first argument is the label idleUntil is given for this wait; the condition is what
        // ends it.
        com.milevo.toast.file.view.main.login.ServerSignIn.idleUntil("a condition", done);
    }

    /**
     * The main screen of a PAYCO user signed in on the server stand-in, as LoginActivity leaves it after the token
     * exchange (a session the server opened). ServerSignIn makes the sign-in through the screens; it needs DeviceApi.
     */
    public static MainActivity mainScreen(stubserver.ApiServer server, String name) throws Exception {
        // The media service isn't under test; its binding fails as it may on a device.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
        // Passes an empty callback to ServerSignIn.signIn and returns the main screen that it
        // gives back.
        return com.milevo.toast.file.view.main.login.ServerSignIn.signIn(name, screen -> { });
    }

    /** On the main screen's menu tab, taps the row and returns the screen it opens, started. */
    public static <T extends Activity> T openFromMenu(MainActivity main, NavigationDrawerType row, Class<T> screen) {
        // menuIntent makes the tap and checks which screen was started. buildActivity(...).setup()
        // then takes that intent through create, start and resume.
        return Robolectric.buildActivity(screen, menuIntent(main, row, screen)).setup().get();
    }

    /** On the main screen's menu tab, taps the row and returns the intent of the screen it opens. */
    public static Intent menuIntent(MainActivity main, NavigationDrawerType row, Class<? extends Activity> screen) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tab positions come from TabFragmentType ordinals, so that enum's order must match the
        // order of the tabs in the layout.
        tabs.selectTab(tabs.getTabAt(TabFragmentType.NAVIGATION.ordinal()));
        NavigationDrawerFragment menu = shown(main, NavigationDrawerFragment.class);
        RecyclerView rows = menu.getView().findViewById(R.id.recyclerview);
        // Row positions likewise come from NavigationDrawerType ordinals. Scrolling and a forced
        // 1080 by 1920 layout make the RecyclerView bind a view holder at that position; without a
        // layout pass, findViewHolderForAdapterPosition would return null.
        rows.scrollToPosition(row.ordinal());
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(row.ordinal()).itemView.performClick();
        return opened(main, screen);
    }

    /** The screen the activity opened, started as the system would. */
    public static <T extends Activity> T start(Activity from, Class<T> screen) {
        // Same as openFromMenu, but for a start made by any activity rather than by a menu tap.
        return Robolectric.buildActivity(screen, opened(from, screen)).setup().get();
    }

    /** The texts shown in the view and its children. */
    public static List<String> texts(View view) {
        // Depth-first, parent before children. A view with no TextView in it yields an empty list.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The intent of the screen the activity opened. */
    public static Intent opened(Activity from, Class<? extends Activity> screen) {
        // Idles first so that a start posted to the main looper has been recorded.
        // getNextStartedActivity takes the intent off the shadow's queue, so each start can be
        // read only once. The check compares the component's class name with the expected class.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(screen.getSimpleName() + " not opened: " + next);
        }
        return next;
    }

    /** A call of the server's API by the test itself (e.g. a billing call); returns "status body". */
    public static String call(String method, String path, String token, String json) throws Exception {
        // The path is appended after the base URL's slash, so callers pass it without a leading
        // slash.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8480/" + path).openConnection();
        c.setRequestMethod(method);
        // The token goes in the X-AUTH-TOKEN header when given. A null json sends neither a body
        // nor a content type.
        if (token != null) c.setRequestProperty("X-AUTH-TOKEN", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. For statuses of 400 and above, the body is read from
        // the error stream because getInputStream throws for those; a null stream gives an empty
        // body. For example, a 404 with body {} returns "404 {}".
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) in.transferTo(body);
            return status + " " + body.toString(StandardCharsets.UTF_8);
        }
    }
}
