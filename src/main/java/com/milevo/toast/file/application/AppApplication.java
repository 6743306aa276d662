/*
 * Sets up the application process: onCreate stores static context references, sets up preferences,
 * analytics and crash logging, and registers a migration listener with AppRefresher before asking
 * it to prepare storage. When storage is prepared, initAfterMigration installs the RxJava error
 * handler and post-migration state. When AppRefresher reports ready, the listener removes itself
 * and calls initAnalytics. That method fetches a sign-in token, and either callback leads to
 * startSession, which stores a device id and registers the broadcast receivers and activity
 * lifecycle callbacks. Memory callbacks are passed on to Glide.
 */
package com.milevo.toast.file.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.multidex.MultiDexApplication;

import app.auth.signin.GoogleSignInManager;
import app.auth.signin.token.TokenLoader;
import app.log.LogBuffer;

import com.bumptech.glide.Glide;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.application.receiver.DeviceIdleModeReceiver;
import com.milevo.toast.file.application.receiver.ExternalStorageReceiver;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.application.receiver.ScreenReceiver;
import com.milevo.toast.file.application.receiver.SystemStatusReceiver;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.login.payco.PaycoIdWrapper;
import com.milevo.toast.file.push.FcmRegistrationJobService;
import com.milevo.toast.file.repository.purchase.PurchaseManager;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.LogLevel;
import com.pridalio.android.toastappbase.preference.BasePreferences;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppApplication extends MultiDexApplication {
    /**
     * Both fields hold the application context from onCreate and are null before it runs.
     */
    public static Context appContext, context;
    public static AppApplication instance;
    private static WeakReference<AppApplication> instanceRef;

    /**
     * Assigned only in registerReceivers, so isForeground reports false until a session has
     * started.
     */
    private AppActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * The device id is stored only when no account id exists, but the receivers are registered on
     * every call.
     */
    private void startSession(String deviceId) {
        if (AppSession.getAccountId() == null) {
            AppPreferences.setDevicesUuid(deviceId);
        }
        registerReceivers();
    }

    private void initAnalytics() {
        GoogleSignInManager.getInstance().checkPlayServices(this);

        // On success the token becomes the device id; on error a random UUID string is used, so
        // startSession runs in both cases.
        GoogleSignInManager.getInstance().fetchToken(this, new TokenLoader.TokenCallback() {

            @Override
            public void onTokenReceived(String token) {
                startSession(token);
            }

            @Override
            public void onTokenError() {
                startSession(UUID.randomUUID()
                    .toString());
            }
        });

        // Started right after fetchToken returns, whichever callback later runs.
        PurchaseManager.getInstance(this)
            .start();
    }

    /**
     * Rebuilds the weak reference when it is missing or cleared; before onCreate appContext is
     * null, so this returns null.
     */
    public static AppApplication getInstance() {
        if (null == instanceRef || null == instanceRef.get()) {
            instanceRef = new WeakReference<>((AppApplication) appContext);
        }

        return instanceRef.get();
    }

    private void initAfterMigration() {
        // RxJava sends errors that cannot be delivered to this global handler, which logs them
        // here instead of letting them reach the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException) {
                BaseLog.d("RxJavaPlugins.setErrorHandler> UndeliverableException: " + throwable);
            } else {
                BaseLog.d("RxJavaPlugins.setErrorHandler: " + throwable);
            }
        });

        // 마이그레이션이 끝나면 ParcelablePreferences에 저장된 정보를 삭제한다.
        ParcelablePreferences.clearAll();

        // The device is registered for push with the current device id only when this call returns
        // true.
        if (GeneralPreferences.consumeForcePushNewToken()) {
            FcmRegistrationJobService.registerDevice(this.getApplicationContext(), null,
                AppSession.getCurrentDeviceId());
        }

        // The storage map depends on the saved USB-connection setting.
        ExternalStorageHelper.initStorageMap(this.getApplicationContext(), GeneralPreferences.isConnectUsb());
    }

    private void registerStorageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: data URI, and a filter with no data scheme would not
        // match these intents.
        filter.addDataScheme("file");
        this.registerReceiver(new ExternalStorageReceiver(), filter);
    }

    public boolean isForeground() {

        boolean isForeground = false;
        // Both conditions are needed: the callbacks exist only after registerReceivers has run.
        if (lifecycleCallbacks != null
            && lifecycleCallbacks.getAppStatus() == AppActivityLifecycleCallbacks.AppStatus.FOREGROUND) {
            isForeground = true;
        }

        return isForeground;
    }

    public void registerReceivers() {
        registerReceiver(new NetworkChangeReceiver(this),
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenReceiver(), screenFilter);

        // Each call creates and registers a new callbacks object and replaces the field.
        lifecycleCallbacks = new AppActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        registerStorageReceiver();

        registerReceiver(new SystemStatusReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED exists only from API 23, so this receiver
        // is registered only on those versions.
        if (VersionUtils.isAtLeastMarshmallow()) {
            registerReceiver(new DeviceIdleModeReceiver(),
                new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These statics are set first so that getInstance and later static users see a context
        // during the rest of startup.
        appContext = context = getApplicationContext();
        instance = this;

        // Turns off HTTP keep-alive, so HttpURLConnection does not reuse connections.
        System.setProperty("http.keepAlive", "false");

        FirebaseAnalyticsLogger.initialize(this);

        BasePreferences.init(this);

        BaseLog.instance.init(this, getString(R.string.app_key_log_crash_toast_analytics), AppSession.isDebuggable());
        BaseLog.setSendLogLevel(LogLevel.WARN);
        // Each crash report carries the buffered log contents, and the buffer is then cleared, so
        // the next report holds only lines logged after this one.
        BaseLog.setCrashDataAdapter(() -> {
            Map<String,Object> crashData = new HashMap<>();
            crashData.put("", LogBuffer.getContents());
            LogBuffer.clear();
            return crashData;
        });

        ToastSdk.setUserId(null);

        // Touch the singleton so that it is initialized here
        PaycoIdWrapper wrapper = PaycoIdWrapper.INSTANCE;

        // The failure callbacks and both ready callbacks remove the listener; onStoragePrepared
        // leaves it attached so it can still receive a ready callback.
        AppRefresher.getInstance(this)
            .addListener(new MigrationListener() {
                @Override
                public void onInitializeFailed() {
                    BaseLog.e("Fail Migration");
                    AppRefresher.getInstance(getApplicationContext())
                        .removeListener(this);
                }

                @Override
                public void onStoragePrepared() {
                    initAfterMigration();
                }

                @Override
                public void onStoragePrepareFailed() {
                    BaseLog.e("Fail Cipher");
                    AppRefresher.getInstance(getApplicationContext())
                        .removeListener(this);
                }

                @Override
                public void onMigrationStarted() {

                }

                @Override
                public void onReady() {
                    AppRefresher.getInstance(getApplicationContext())
                        .removeListener(this);
                    initAnalytics();
                }

                @Override
                public void onReadyAfterMigration() {
                    AppRefresher.getInstance(getApplicationContext())
                        .removeListener(this);
                    initAnalytics();
                }

                @Override
                public void initialize() {

                }
            });

        // The listener is added before these calls, so it is in place when AppRefresher reports
        // the outcome of prepareStorage.
        AppRefresher.getInstance(getApplicationContext())
            .initializeListeners();

        AppRefresher.getInstance(getApplicationContext())
            .prepareStorage();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory image cache when the system reports low memory.
        Glide.get(this)
            .clearMemory();
        BaseLog.d("");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide receives the same trim level, so it decides how much of its cache to release.
        Glide.get(this)
            .trimMemory(level);
        if (level == TRIM_MEMORY_COMPLETE) {
            BaseLog.d("TRIM_MEMORY_COMPLETE");
        }
    }
}
