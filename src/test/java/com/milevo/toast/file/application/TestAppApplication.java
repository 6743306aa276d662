/*
 * Replaces the app's Application in Robolectric tests and makes each test start like a fresh
 * process on a device. onCreate first sets up device facts: the package signature, the uid's
 * package, the storage volume and a bound sign-in service. It then resets process-wide statics of
 * the app, its SDKs and libraries by reflection, wipes shared storage and starts the Facebook SDK
 * without background work. Only then does it run the app's own start, which rebuilds what was
 * reset. afterTest drains pending Volley answers. A renamed class or field makes these steps throw
 * IllegalStateException rather than leave stale state.
 */
package com.milevo.toast.file.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.volley.RequestQueue;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.milevo.toast.file.network.VolleyManager;
import com.pridalio.android.paycoid.auth.PaycoIdInstance;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

/**
 * The app's own Application under Robolectric. A device's package is always signed and the sign-in
 * SDK reads the first signature at start; Robolectric's package has none, so one is given first, with the
 * package of the app's uid and its shared storage volume. A device has Play services too: their availability checks
 * answer SUCCESS (robolectric.properties gives every test these shadows, so the app's start finds them) and their
 * sign-in service binds.
 * All tests share one JVM, so the app's process-wide caches of preferences and session are emptied
 * first, as a new process starts without them. The same goes for EventBus's main-thread poster: it stays
 * marked busy until its message on the main looper runs, and a test that ends before that (Robolectric
 * empties the main looper between tests) would leave it busy, so no later test got a MAIN-mode event.
 */
public class TestAppApplication extends AppApplication implements TestLifecycleApplication {

    /**
     * Every static, non-final, reference-typed field of these classes is set to null, so their
     * lazy singletons are built anew; final fields and primitives keep their values.
     */
    private static final String[] PROCESS_CACHES = {
            "com.milevo.toast.file.application.AppSession",
            "com.milevo.toast.file.application.preferences.AppPreferences",
            "com.milevo.toast.file.application.preferences.UserPreferences",
            "com.milevo.toast.file.application.preferences.CachePreferences",
            "com.milevo.toast.file.application.preferences.MediaPreferences",
            // The media browser client and its lists, the one-day trial and the unused-app report are made once per process.
            "com.milevo.toast.file.mediaplayer.MediaSessionConnection",
            "com.milevo.toast.file.mediaplayer.MediaPlayerManager",
            "billing.service.TrialManager",
            "com.milevo.toast.file.repository.unusedapp.UnusedAppRepository",
            // The download manager is made once per process too, with the app and the worker thread of the test that
            // made it (in a later test that thread was found gone, so that test's download never got its end).
            "com.milevo.toast.file.updownload.download.DownloadManager",
            // So is auto upload's, with the drive folder it uploads to.
            "com.milevo.toast.file.updownload.autoupload.AutoUploadManager",
    };

    /**
     * These classes are reset to type defaults instead: a String to "", a long to 0, a boolean to
     * false and any other reference to null.
     */
    private static final String[] PAYCO_STATICS = {
            "com.pridalio.android.paycoid.auth.PaycoIdInstance",
            "com.pridalio.android.paycoid.preference.ServiceProviderPreference",
            "com.pridalio.android.paycoid.preference.UserPreference",
            "com.pridalio.android.paycoid.util.ProgressDialogHelper",
    };

    @Override
    public void onCreate() {
        // Set before super.onCreate, whose start reads the first signature; changing this mutable
        // info changes what later lookups of the package return.
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("308201a130820109a003020102")};
        // A device also knows the package of the app's uid and has its shared storage volume, both of which
        // Environment.isExternalStorageManager looks up.
        shadowOf(getPackageManager()).setPackagesForUid(getApplicationInfo().uid, getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("primary");
        // Registered before super.onCreate, so a bind made during the app's start already finds
        // the sign-in service.
        playServicesSignInService();
        try {
            for (String name : PROCESS_CACHES) {
                // Class.forName also initialises each class; a wrong name throws
                // ClassNotFoundException, which ends in the IllegalStateException below.
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Final statics cannot be set by reflection and a primitive cannot take null,
                    // so only the remaining fields are cleared.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // The PAYCO SDK keeps its sign-in, context and preferences in statics: they start as in a new process
            // (its manager, made once, keeps its configuration; its instance is initialised again below).
            for (String name : PAYCO_STATICS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        // Any primitive type other than long and boolean would be handed null,
                        // which Field.set rejects with IllegalArgumentException, so a new int or
                        // float static in these classes needs its own case.
                        field.set(null, type == String.class ? "" : type == long.class ? (Object) 0L : type == boolean.class ? (Object) false : null);
                    }
                }
            }
            // The loop above cleared loginType too; it is given the simple login type rather than
            // its cleared value.
            Field loginType = PaycoIdInstance.class.getDeclaredField("loginType");
            loginType.setAccessible(true);
            loginType.set(null, com.pridalio.android.paycoid.auth.PaycoIdConstants.LOGIN_TYPE_SIMPLE);
            // SessionManager is not in the list above, so its callingActivity is cleared here on
            // its own.
            Field caller = com.pridalio.android.paycoid.auth.SessionManager.class.getDeclaredField("callingActivity");
            caller.setAccessible(true);
            caller.set(null, null);
            // Realm's file lives in the app's data folder, new for each test: its stand-in's store starts empty.
            Class<?> realm = Class.forName("io.realm.RealmStore");
            Field store = realm.getDeclaredField("INSTANCE");
            store.setAccessible(true);
            Method clear = realm.getDeclaredMethod("clearAll");
            clear.setAccessible(true);
            clear.invoke(store.get(null));
            // FileProvider caches its roots, which name the storage folder of the test that first used it.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            // Clearing the map makes FileProvider build its roots again from this test's folders
            // on its next use.
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // ButterKnife turns clicks back on from the main looper, which Robolectric empties between tests.
            Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
            // Robolectric makes the shared storage's folder once and keeps it while it exists: each test's device starts
            // with it empty (files an earlier test made there showed in a later test's lists).
            java.nio.file.Path storage = android.os.Environment.getExternalStorageDirectory().toPath();
            // Entries are deleted deepest first, since File.delete cannot remove a folder that
            // still has contents. For storage/a/b.txt the reverse order visits b.txt before a. The
            // root itself is kept, only emptied.
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(storage)) {
                paths.sorted(java.util.Comparator.reverseOrder()).filter(path -> !path.equals(storage)).forEach(path -> path.toFile().delete());
            } catch (java.io.IOException e) {
                // A failed walk stops the app's start rather than leaving files from an earlier
                // test.
                throw new IllegalStateException(e);
            }
            // A device's own storage volume is mounted (Robolectric knows no volume's state until told).
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(storage.toFile(), android.os.Environment.MEDIA_MOUNTED);
            // AppApplication.getInstance() keeps the first app it was asked for (a weak reference): while an earlier
            // test's app stayed reachable, the relay client hooked its pause and resume to that app, so leaving this
            // test's app never started the remote service. Each test's app is found anew, as in a new process.
            Field app = AppApplication.class.getDeclaredField("instanceRef");
            app.setAccessible(true);
            app.set(null, null);
            // The relay client of an earlier test's app is stopped (its socket closed, its timers cancelled) and
            // forgotten: it would reconnect to this test's server (v1/rtcs/connection) as soon as anything asked.
            Field rtcs = com.milevo.toast.file.rtcs.RtcsClient.class.getDeclaredField("instance");
            rtcs.setAccessible(true);
            // Only an existing client is stopped; when no earlier test made one, there is nothing
            // to close.
            if (rtcs.get(null) != null) {
                ((com.milevo.toast.file.rtcs.RtcsClient) rtcs.get(null)).stopAll();
                rtcs.set(null, null);
            }
            // BaseLog adds a logger at each init, once per process on a device: the loggers of earlier tests' apps are
            // dropped (all send to the one process-wide logger, so a warning reached the log collector once per app made).
            Field loggers = com.pridalio.android.toastappbase.log.BaseLog.class.getDeclaredField("loggerList");
            loggers.setAccessible(true);
            ((java.util.List<?>) loggers.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // No default bus exists yet when nothing earlier asked for one, and then there is
            // nothing to clean.
            if (bus.get(null) != null) {
                // Screens (and their view models) of earlier tests' apps (Robolectric destroys none) are no longer
                // subscribers: an event of this test reached a trash screen left by an earlier one, whose spinner then
                // reloaded without end.
                Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
                subscribers.setAccessible(true);
                // The keys are copied first because unregister removes entries from this same map,
                // and iterating the live key set would throw ConcurrentModificationException.
                // Subscribers of other kinds stay registered.
                for (Object s : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus.get(null))).keySet())) {
                    if (s instanceof android.app.Activity || s instanceof androidx.fragment.app.Fragment || s instanceof android.view.View
                            || s instanceof androidx.lifecycle.ViewModel) {
                        ((EventBus) bus.get(null)).unregister(s);
                    }
                }
                Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
                posterField.setAccessible(true);
                Object poster = posterField.get(bus.get(null));
                // The changes are made while holding the poster's monitor, so another thread
                // synchronising on it cannot see them half done.
                synchronized (poster) {
                    Field active = poster.getClass().getDeclaredField("handlerActive");
                    active.setAccessible(true);
                    // With handlerActive false, the next main-thread event posts a fresh message
                    // to the looper instead of waiting on one that was emptied away.
                    active.setBoolean(poster, false);
                    Field queue = poster.getClass().getDeclaredField("queue");
                    queue.setAccessible(true);
                    Object pending = queue.get(poster);
                    // Dropping head and tail empties the pending queue and discards the events
                    // whose delivery message the looper had already lost.
                    for (String end : new String[]{"head", "tail"}) {
                        Field f = pending.getClass().getDeclaredField(end);
                        f.setAccessible(true);
                        f.set(pending, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any missing class, field or method fails the start loudly instead of leaving a test
            // with state from an earlier one.
            throw new IllegalStateException(e);
        }
        // Facebook's init provider doesn't run under Robolectric: the SDK is started here, without its background
        // work (which would go to Facebook's servers).
        FacebookSdk.setExecutor(task -> { });
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(this);
        // Runs after every reset above, so the app's start rebuilds the cleared singletons,
        // preferences and logger for this test.
        super.onCreate();
        // as the app's start does through PaycoIdWrapper, which is made in the first test only
        try {
            Field context = PaycoIdInstance.class.getDeclaredField("applicationContext");
            context.setAccessible(true);
            // The reset above cleared applicationContext; when the app's start did not set it
            // again, it is initialised here with this app.
            if (context.get(null) == null) PaycoIdInstance.getInstance().init(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device with Play services: Google's availability checks (the app's and its sign-in library's) answer SUCCESS. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesLight {
        /**
         * Both overloads answer SUCCESS, whatever minimum version is asked for.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Inherits the same answers, so calls made through GoogleApiAvailability also get SUCCESS.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices extends PlayServicesLight {
    }

    /**
     * Play services' sign-in service, bound as on a device with Play services (Robolectric binds none): its broker hands
     * the app's sign-in client the service, which answers a sign-out (call 102, made once a drive's connection ends) with
     * success through the client's callbacks, as their process does.
     */
    private void playServicesSignInService() {
        // The descriptor given here is what enforceInterface checks the caller's interface token
        // against.
        Binder signIn = new Binder("com.google.android.gms.auth.api.signin.internal.ISignInService") {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Any other call goes to Binder's default handling.
                if (code != 102) return super.onTransact(code, data, reply, flags);
                data.enforceInterface(getInterfaceDescriptor());
                // The message to the callbacks carries their interface token, then 1 to mark a
                // non-null Parcelable (as generated AIDL code does), then the success Status.
                Parcel done = Parcel.obtain();
                Parcel doneReply = Parcel.obtain();
                done.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
                done.writeInt(1);
                Status.RESULT_SUCCESS.writeToParcel(done, 0);
                // The callbacks binder is the next item in the request after its token. Calling it
                // with flags 0 waits for it to finish, so both parcels can be recycled right
                // after.
                data.readStrongBinder().transact(102, done, doneReply, 0);
                done.recycle();
                doneReply.recycle();
                // An empty exception header lets the client's readException pass, so the call
                // returns normally.
                reply.writeNoException();
                return true;
            }
        };
        IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub() {
            @Override
            public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
                // Every request gets the sign-in binder with SUCCESS, whatever service it names.
                callbacks.onPostInitComplete(ConnectionResult.SUCCESS, signIn, null);
            }
        };
        // Maps the sign-in start intent to this component and broker, so bindService on that
        // intent connects the app's client to the broker above.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.auth.api.signin.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.auth.api.signin.service.SignInService"), broker);
    }

    /**
     * Nothing is done per test here: Robolectric builds a new Application for each test, so
     * onCreate does the setup.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Volley delivers answers on the main looper, which Robolectric empties between tests: a thread still
     * waiting for one (a synchronous request) would stay blocked for good. The answers are let through first.
     */
    @Override
    public void afterTest(Method method) {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            // The live set of requests is read each round, so the loop ends as soon as the last
            // answer has been delivered.
            Set<?> pending = (Set<?>) current.get(VolleyManager.getInstance().getRequestQueue());
            // At most 250 rounds of an idle and a 20 ms sleep, about five seconds of sleeping;
            // requests still pending after that are left as they are.
            for (int i = 0; i < 250 && !pending.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
