/*
 * Carries the app from the launcher to a signed-in main screen under Robolectric, where a started
 * activity is only recorded and must be built by hand from its intent. launch builds the splash
 * and update screens and runs the version check job by reflection. signIn continues with signInOn:
 * it taps the sign-in button, builds the SDK's auth activity and fills in its login form over
 * HTTP. It then hands the form's redirect to the WebView's client and passes the auth result back
 * to the sign-in screen. idleUntil is the shared wait every step uses, and shown finds a visible
 * fragment through nested fragment managers.
 */
package com.milevo.toast.file.view.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckService;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.SplashActivity;
import com.milevo.toast.file.view.main.UpdateActivity;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.drive.filelist.FileListFragment;
import com.pridalio.android.paycoid.auth.AuthActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs a user in on the server stand-in (stubserver.ApiServer, started by the caller) as a user does: the launcher
 * start, the version check, the sign-in screen, the PAYCO button, the SDK's login page and the app's token exchange,
 * up to the main screen. Under Robolectric a WebView loads no page: the page the SDK's WebView was asked to load is
 * fetched here, its form sent with the user's id, and the page's redirect handed to the WebView's client, as the
 * WebView would do; nothing else is done for the app.
 */
public final class ServerSignIn {
    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private ServerSignIn() {
    }

    /** Runs the main looper until the condition holds (background calls answer on their own threads). */
    public static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper's clock by 50 ms and sleeps 20 ms of real time so
        // background threads can post their answers. After 60 seconds of wall time it fails with
        // the given description.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final idle runs whatever the condition's change queued, so callers get a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen the activity starts, once it does; other screens it started before are passed over. */
    public static Intent mainScreenStartedBy(Activity activity) throws InterruptedException {
        idleUntil("the main screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // Intents for other screens at the head of the queue are removed one by one. The loop
            // stops with the first MainActivity intent still queued, or with the queue empty, in
            // which case the condition is tried again.
            while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivity();
                next = shadowOf(activity).peekNextStartedActivity();
            }
            return next != null;
        });
        // The peek in the condition left the MainActivity intent in place, so this call returns
        // it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs the user in; each screen the app shows on the way is handed to onScreen. */
    public static MainActivity signIn(String user, Consumer<Activity> onScreen) throws Exception {
        UpdateActivity update = launch(onScreen);
        // Any started intent ends this wait; the next lines check that it is the sign-in screen.
        idleUntil("the sign-in screen", () -> shadowOf(update).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(update).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        return signInOn(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(), user, onScreen);
    }

    /** The launcher start up to the update screen, with the version check job it scheduled run. */
    public static UpdateActivity launch(Consumer<Activity> onScreen) throws Exception {
        // The audio player's media service isn't part of this; its binding fails as it may on a device.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        onScreen.accept(splash);
        // The intent is read without idling first, so the splash screen must have started the
        // update screen during setup.
        Intent toUpdate = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), toUpdate.getComponent().getClassName());
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, toUpdate).setup().get();
        onScreen.accept(update);
        // The job the update screen scheduled, run as the system's job scheduler would.
        VersionAndMaintenanceCheckService service = Robolectric.buildService(VersionAndMaintenanceCheckService.class).create().get();
        // onHandleWork is not public, so it is reached by reflection and run on this thread with
        // an empty intent.
        Method work = VersionAndMaintenanceCheckService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        return update;
    }

    /** Signs the user in on this sign-in screen, from its PAYCO button up to the main screen it opens. */
    public static MainActivity signInOn(LoginActivity login, String user, Consumer<Activity> onScreen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        onScreen.accept(login);
        // While the tutorial covers the sign-in buttons, this button is hidden; tapping the
        // tutorial's login button reveals it.
        if (!login.findViewById(R.id.payco_login_btn).isShown()) {
            // First start: the tutorial covers the sign-in buttons; its login button opens them.
            login.findViewById(R.id.login_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.findViewById(R.id.payco_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The auth screen is started for a result, and that entry is kept for receiveResult later.
        // The same start is also removed from the plain started list, so mainScreenStartedBy does
        // not meet it later.
        ShadowActivity.IntentForResult toAuth = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the PAYCO button opens the sign-in SDK", toAuth);
        shadowOf(login).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, toAuth.intent).setup().get();
        WebView web = auth.findViewById(com.pridalio.android.paycoid.R.id.com_pridalio_android_paycoid_auth_webview);
        // The wait ends once the shadow has recorded the login page URL the SDK asked its WebView
        // to load.
        idleUntil("the SDK's login page", () -> shadowOf(web).getLastLoadedUrl() != null);
        onScreen.accept(auth);
        String redirect = submitLoginPage(shadowOf(web).getLastLoadedUrl(), user);
        // Passing the redirect to the WebView client lets the SDK handle it as it would a page
        // navigation.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        idleUntil("the SDK's token", auth::isFinishing);
        // The auth activity's result code and intent go back to the sign-in screen under the kept
        // request, as the result of that start.
        shadowOf(login).receiveResult(toAuth.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        // (screens a test's earlier start asked for are passed over)
        Intent toMain = mainScreenStartedBy(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Unpaid: the device tab tells of the one-day trial in a dialog; the user closes it with its button.
        Fragment trial = main.getSupportFragmentManager().findFragmentByTag("StartOneDayTrialDialogFragment");
        // The trial dialog's button is pressed only when the fragment exists and holds a dialog;
        // otherwise the main screen is returned as it is.
        if (trial instanceof DialogFragment && ((DialogFragment) trial).getDialog() != null) {
            ((DialogFragment) trial).getDialog().findViewById(R.id.ok_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** On the main screen: taps the drive tab, then the own drive's row; returns when the root's list is shown. */
    public static Fragment openDriveRoot(MainActivity main) throws Exception {
        // Taps the first row of the drives list. After the wait, shown is called again to return
        // the file list it found.
        openDriveTab(main).getChildAt(0).performClick();
        idleUntil("the drive's root list", () -> shown(main.getSupportFragmentManager(), FileListFragment.class) != null);
        return shown(main.getSupportFragmentManager(), FileListFragment.class);
    }

    /** On the main screen: taps the drive tab; returns its list of drives once it shows them. */
    public static RecyclerView openDriveTab(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(TabFragmentType.DRIVE.ordinal()).performClick();
        RecyclerView drives = main.findViewById(R.id.drive_recycler_view);
        // The list must be shown and hold at least one row, because openDriveRoot taps child 0.
        idleUntil("the drive tab's drives", () -> drives.isShown() && drives.getChildCount() > 0);
        return drives;
    }

    /** The fragment of this class the screen shows, looked for through the nested fragments. */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // A match needs a view that is shown, so fragments without a view, or whose view is
            // hidden, are passed over.
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) return type.cast(f);
            // Only added fragments are searched inside, because asking an unattached fragment for
            // its child manager throws. The search is depth-first and returns the first match in
            // list order.
            T inner = f.isAdded() ? shown(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** What the WebView shows the user: the login page; its form sent with the id; the redirect it answers with. */
    private static String submitLoginPage(String pageUrl, String user) throws Exception {
        String page = read((HttpURLConnection) new URL(pageUrl).openConnection());
        // The form must match this exact markup, a GET form with its action in double quotes; the
        // action is resolved against the page URL below.
        Matcher form = Pattern.compile("<form method=\"get\" action=\"([^\"]+)\">").matcher(page);
        assertEquals("the login page has its form", true, form.find());
        StringBuilder query = new StringBuilder();
        // Each hidden input, in page order, is HTML-unescaped, URL-encoded and added as
        // name=value&, and the user's id goes last as id. For example, value "a&amp;b" for name
        // state is sent as state=a%26b, followed by id=user1.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
        while (hidden.find()) {
            query.append(enc(unescape(hidden.group(1)))).append('=').append(enc(unescape(hidden.group(2)))).append('&');
        }
        query.append("id=").append(enc(user));
        // new URL(base, spec) resolves a relative form action against the login page's address.
        HttpURLConnection submit = (HttpURLConnection) new URL(new URL(pageUrl), form.group(1) + "?" + query).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the address handed to
        // the WebView, can be read.
        submit.setInstanceFollowRedirects(false);
        assertEquals(302, submit.getResponseCode());
        return submit.getHeaderField("Location");
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) {
        // Form encoding turns spaces into "+" and "@" into "%40", so "alice@test" is sent as
        // alice%40test.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so an escaped entity such as "&amp;lt;" becomes the text "&lt;"
        // and not "<".
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
