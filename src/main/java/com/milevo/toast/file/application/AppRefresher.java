/*
 * Coordinates start-up: prepareStorage sets up the storage keys, start runs the encrypted Realm
 * migration when one is pending, and then each listed module's singleton is fetched by reflection
 * and the outcome is reported to registered MigrationListeners. One shared instance is built
 * through Builder and published by double-checked locking in getInstance. Listeners hear only of
 * events fired after they were added, so addListener should come before prepareStorage and start.
 * Module initialization and listener dispatch are both posted to the same main handler, so the
 * queued initialization runs before the dispatch posted after it.
 */
package com.milevo.toast.file.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.milevo.toast.file.drive.asyncjob.AsyncJobManager;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.application.realm.RealmSecureStore;
import com.milevo.toast.file.remote.dispatch.RemoteResponseManager;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.remoteupload2.RemoteUploadManager;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.updownload.transfer.DownloadTaskManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import app.secure.keystore.SecureKeyStoreHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 백그라운드 작업, Other Modules 단일 초기화가 필요한 경우 getInstance 를 사용한다.
 *
 * 각 모듈 클래스에는 getInstance() 메서드가 구현되어있어야 한다.
 */
public class AppRefresher {

    /**
     * initializeModules looks up getInstance by reflection on each class here, so each must expose
     * a public static no-argument getInstance that returns a Module; otherwise its entry stays
     * null, is logged, and is skipped by the broadcast methods.
     */
    private static final Class<? extends Module>[] MODULE_CLASSES = new Class[]{
            RtcsClient.class,
            AsyncJobManager.class,
            RemoteMessageResponseManager.class,
            RemoteMessageUpDownloadRequestManager.class,
            RemoteUploadRequestManager.class,
            RemoteUploadManager.class,
            RemoteResponseManager.class,
            RemoteRequestManager.class,
            DownloadManager.class,
            UploadManager.class,
            RemoteCacheDownloadManager.class,
            DownloadTaskManager.class};

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    static volatile AppRefresher instance;

    /**
     * Every access locks this list; because a CopyOnWriteArrayList iterates over a snapshot, a
     * listener that adds or removes listeners inside its own callback does not disturb the running
     * loop.
     */
    private final CopyOnWriteArrayList<MigrationListener> listeners;
    private final Context appContext;
    private final Handler mainHandler;
    private final Map<Class<? extends Module>, Module> moduleInstances;

    private DriveDeviceState apiClient;
    /**
     * True from the first start until a dispatch has run; while it is true, a repeated start
     * queues no second dispatch.
     */
    private AtomicBoolean pendingReload = new AtomicBoolean(false);
    /**
     * Null until prepareStorage first runs; that null check is what limits key setup to a single
     * run.
     */
    private AtomicBoolean preloaded;
    /**
     * Null until the first start creates it; initializeModules sets it true, and a migration
     * exception sets it false.
     */
    private AtomicBoolean ready;

    public static class Builder {
        private final Context context;
        private Handler mainHandler;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * Falls back to a main-looper Handler and keeps only the application Context, so the
         * long-lived instance holds no reference to the Context passed in, such as an Activity.
         */
        public AppRefresher build() {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            Context appContext = context.getApplicationContext();
            Map<Class<? extends Module>, Module> moduleInstanceMap = AppRefresher.createModuleMap();
            return new AppRefresher(appContext, mainHandler,  moduleInstanceMap);
        }
    }

    /**
     * Gives each module class a key with a null value; initializeModules iterates these keys and
     * replaces the nulls.
     */
    private static Map<Class<? extends Module>, Module> createModuleMap() {
        Map<Class<? extends Module>, Module> moduleMap = new HashMap<>(MODULE_CLASSES.length);
        for (Class<? extends Module> cls : MODULE_CLASSES)
            moduleMap.put(cls, null);
        return moduleMap;
    }

    AppRefresher(Context appContext, Handler mainHandler, Map<Class<? extends Module>, Module> moduleInstanceMap) {
        this.appContext = appContext;
        this.mainHandler = mainHandler;
        this.moduleInstances = moduleInstanceMap;
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Passes a network or settings change to each resolved module; until ready is true it returns
     * at once, and entries still null are only logged.
     */
    public static void notifyNetworkChanged() {
        // NOTE. 아직 migration 실행중.
        if (!AppRefresher.isReady())
            return;

        synchronized (instance.moduleInstances) {
            for (Module moduleInstance : instance.moduleInstances.values()) {
                if (moduleInstance != null)
                    moduleInstance.handleNetworkChangedOrSettingChanged();
                else
                    BaseLog.d("handleNetworkChangedOrSettingChanged: " + "jobManager == null");
            }
        }
    }

    private void postDispatch(boolean needReload) {
        mainHandler.post(() -> {
            dispatchStateToListeners(needReload);
        });
    }

    private void initializeModulesPost() {
        mainHandler.post(() -> {
            initializeModules();
        });
    }

    public static boolean isReady() {
        return instance != null && instance.ready != null && instance.ready.get();
    }

    public static boolean isPreloaded() {
        return instance != null && instance.preloaded != null && instance.preloaded.get();
    }

    /**
     * Clears pendingReload first so a later start can dispatch again. If ready is not true,
     * listeners get onInitializeFailed; otherwise they get onReadyAfterMigration after a migration
     * (needReload) or onReady without one.
     */
    private void dispatchStateToListeners(boolean needReload) {

        pendingReload.set(false);
        synchronized (listeners) {
            for (MigrationListener listener : listeners) {
                if (!isReady()) {
                    listener.onInitializeFailed();
                } else if (needReload) {
                    listener.onReadyAfterMigration();
                } else {
                    listener.onReady();
                }
            }
        }
    }

    /**
     * Runs on the migration thread. On success, module initialization is queued on the main
     * handler; on any exception ready stays false, and the finally block still queues the
     * dispatch, so listeners receive onInitializeFailed rather than nothing.
     */
    private void runMigration() {
        try {
            RealmSecureStore.migrateToEncryptedRealm(appContext);
            initializeModulesPost();
        } catch (Exception e) {
            BaseLog.e("migration exception: ", e);
            ready.set(false);
        } finally {
            postDispatch(true);
        }
    }

    /**
     * Runs on the main thread and sets ready before resolving modules, so isReady turns true even
     * when some getInstance calls fail. The map lock makes notifyNetworkChanged and stopAllModules
     * wait until resolution ends. put only replaces values of existing keys, which does not
     * structurally change the HashMap, so iterating keySet here raises no
     * ConcurrentModificationException.
     */
    private void initializeModules() {
        ready.set(true);
        apiClient = DriveDeviceState.getInstance();

        synchronized (moduleInstances) {
            for (Class<? extends Module> moduleClass : moduleInstances.keySet()) {
                try {
                    Method getInstanceMethod = moduleClass.getMethod("getInstance");
                    Module moduleInstance = (Module) getInstanceMethod.invoke(null);
                    moduleInstances.put(moduleClass, moduleInstance);
                } catch (Exception e) {
                    BaseLog.e("AppModule invoke getInstance: " + e);
                }
            }
        }
    }

    private static void setInstance(AppRefresher refresher) {
        AppRefresher.instance = refresher;
    }

    public static void stopAllModules() {
        if (!AppRefresher.isReady())
            return;

        synchronized (instance.moduleInstances) {
            for (Module moduleInstance : instance.moduleInstances.values()) {
                if (moduleInstance != null)
                    moduleInstance.stopAll();
                else
                    BaseLog.d("stopAll: " + "jobManager == null");
            }
        }
    }

    /**
     * The Context matters only on the first call; later calls return the existing instance
     * whatever Context they pass.
     */
    public static AppRefresher getInstance(Context context) {
        if (instance == null) {
            synchronized (AppRefresher.class) {
                if (instance == null) {
                    setInstance(new Builder(context).build());
                }
            }
        }
        return instance;
    }

    public void addListener(@NonNull MigrationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * On the first call it creates ready and picks a path. With a migration pending, listeners get
     * onMigrationStarted synchronously and the migration runs on a new thread; otherwise
     * initialization and a non-migration dispatch are posted. Later calls only re-report the
     * current state, and only when no dispatch is still pending.
     */
    public void start() {
        // 첫 start?
        if (ready == null) {
            ready = new AtomicBoolean();
            pendingReload.set(true);

            // realm과 관련된 작업은 백그라운드에서 처리
            if (RealmSecureStore.isRealmMigrationPending()) {
                synchronized (listeners) {
                    for (MigrationListener listener : listeners)
                        listener.onMigrationStarted();
                }

                Thread migrationThread = new Thread(() -> runMigration());
                migrationThread.setPriority(Thread.NORM_PRIORITY);
                migrationThread.start();
            } else {
                initializeModulesPost();
                postDispatch(false);
            }
        } else if (!pendingReload.get()) {
            postDispatch(false);
        }
    }

    /**
     * 저장소 키를 동기적으로 준비하고 결과를 리스너에 알린다.
     */
    public void prepareStorage() {
        // Key setup runs only on the first call. Both the Realm key and the cipher check for the
        // four preference stores must succeed for preloaded to become true, and &= still runs the
        // second step after the first fails. Every call reports the stored result to the current
        // listeners, synchronously on the caller's thread.
        if (preloaded == null) {
            preloaded = new AtomicBoolean();
            boolean isAllReady = true;
            isAllReady &= RealmSecureStore.initRealmKey(appContext);
            isAllReady &= SecureKeyStoreHelper.setupCipherCheck(appContext, "com.milevo.toast.file.pref",
                    "com.milevo.toast.file.pref.user",
                    "com.milevo.toast.file.pref.parcelable",
                    "com.milevo.toast.file.pref.cache");
            preloaded.set(isAllReady);
        }

        synchronized (listeners) {
            for (MigrationListener listener : listeners) {
                if (isPreloaded()) {
                    listener.onStoragePrepared();
                } else {
                    listener.onStoragePrepareFailed();
                }
            }
        }
    }

    /**
     * Calls initialize on each listener in registration order, independent of the ready and
     * preloaded flags.
     */
    public void initializeListeners() {
        synchronized (listeners) {
            for (MigrationListener listener : listeners)
                listener.initialize();
        }
    }

    public void removeListener(@NonNull MigrationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
