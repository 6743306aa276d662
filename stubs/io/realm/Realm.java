// Stand-in for io.realm.Realm (Realm Java; its native core can't run on this JVM). Every instance
// reads and writes one in-memory store (RealmStore). As in Realm, instances are cached per thread
// and reference-counted, and one thread at a time holds the write transaction.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Flowable;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    private static final ThreadLocal<Realm> CACHE = new ThreadLocal<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private int references = 1;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = CACHE.get();
        // The cached instance is returned whatever configuration is passed, unlike Realm, which
        // throws IllegalArgumentException when a different configuration is used for the same
        // file.
        if (realm != null) {
            realm.references++;
            return realm;
        }
        RealmStore store = RealmStore.INSTANCE;
        synchronized (store) {
            if (store.schemaVersion < 0) {
                store.schemaVersion = configuration.getSchemaVersion();
            }
        }
        realm = new Realm(configuration);
        CACHE.set(realm);
        return realm;
    }

    /** Empties the store; as in Realm, this fails while an instance is open on this thread. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (CACHE.get() != null) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm.");
        }
        RealmStore.INSTANCE.clearAll();
        return true;
    }

    public static boolean compactRealm(RealmConfiguration configuration) {
        // Nothing is compacted here, unlike Realm, which rewrites the file; the result only tells
        // whether no instance is open on this thread.
        return CACHE.get() == null;
    }

    /** Runs the configuration's migration when the stored schema is older than the configured one. */
    public static void migrateRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.INSTANCE;
        long oldVersion;
        synchronized (store) {
            oldVersion = store.schemaVersion;
        }
        if (oldVersion >= 0 && oldVersion < configuration.getSchemaVersion()) {
            RealmMigration migration = configuration.getMigration();
            if (migration == null) {
                throw new IllegalStateException("RealmMigration must be provided.");
            }
            DynamicRealm realm = new DynamicRealm(configuration);
            migration.migrate(realm, oldVersion, configuration.getSchemaVersion());
            realm.close();
        }
        synchronized (store) {
            store.schemaVersion = configuration.getSchemaVersion();
        }
    }

    static void checkInTransaction() {
        if (!RealmStore.INSTANCE.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return references <= 0;
    }

    @Override
    public void close() {
        if (references <= 0) {
            return;
        }
        if (--references == 0) {
            if (inTransaction) {
                cancelTransaction();
            }
            CACHE.remove();
        }
    }

    private void checkOpen() {
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, null);
    }

    public Flowable<Realm> asFlowable() {
        // Emits this instance once and completes, unlike Realm, whose Flowable emits again after
        // every change.
        return Flowable.just(this);
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        RealmStore store = RealmStore.INSTANCE;
        if (inTransaction || store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        store.saveState();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        RealmStore store = RealmStore.INSTANCE;
        store.dropSavedState();
        store.commits++;
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        RealmStore store = RealmStore.INSTANCE;
        store.restoreState();
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new IllegalStateException(e);
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /** Runs the transaction on a background thread; the callbacks come back on this thread's looper. */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                                  Transaction.OnError onError) {
        checkOpen();
        Looper looper = Looper.myLooper();
        Handler handler = looper == null ? null : new Handler(looper);
        return new RealmAsyncTask(ASYNC.submit(() -> {
            Throwable error = null;
            Realm background = getInstance(configuration);
            try {
                background.executeTransaction(transaction);
            } catch (Throwable e) {
                error = e;
            } finally {
                background.close();
            }
            Throwable result = error;
            Runnable callback = () -> {
                if (result == null && onSuccess != null) {
                    onSuccess.onSuccess();
                } else if (result != null && onError != null) {
                    onError.onError(result);
                }
            };
            // Without a looper, the callback runs on the background thread here; Realm instead
            // throws IllegalStateException when callbacks are given on a thread without a looper.
            if (handler == null) {
                callback.run();
            } else {
                handler.post(callback);
            }
        }));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        // A primary key field is left at its default here, whereas Realm rejects
        // createObject(Class) for a class with a primary key and wants the key value passed.
        E object = RealmStore.newInstance(clazz);
        object.managed = true;
        RealmStore.INSTANCE.add(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object.isManaged()) {
            return object;
        }
        if (findByPrimaryKey(object) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                    + RealmStore.get(RealmStore.primaryKey(object.getClass()), object));
        }
        return managedCopy(object);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object.isManaged()) {
            return object;
        }
        E existing = findByPrimaryKey(object);
        if (existing == null) {
            return managedCopy(object);
        }
        for (Field field : RealmStore.fields(object.getClass())) {
            RealmStore.set(field, existing, toManaged(RealmStore.get(field, object)));
        }
        return existing;
    }

    public void insert(RealmObject object) {
        copyToRealm(object);
    }

    public void insert(java.util.Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            insert(object);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        RealmStore.INSTANCE.clear(clazz);
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null || !object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return detachedCopy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E findByPrimaryKey(E object) {
        Field key = RealmStore.primaryKey(object.getClass());
        if (key == null) {
            return null;
        }
        Object value = RealmStore.get(key, object);
        for (RealmObject stored : RealmStore.INSTANCE.snapshot(object.getClass())) {
            if (Objects.equals(value, RealmStore.get(key, stored))) {
                return (E) stored;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E managedCopy(E object) {
        E copy = (E) RealmStore.newInstance(object.getClass());
        for (Field field : RealmStore.fields(object.getClass())) {
            RealmStore.set(field, copy, toManaged(RealmStore.get(field, object)));
        }
        copy.managed = true;
        RealmStore.INSTANCE.add(copy);
        return copy;
    }

    private Object toManaged(Object value) {
        if (value instanceof RealmObject) {
            return copyToRealmOrUpdate((RealmObject) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(toManaged(item));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <E> E detachedCopy(E object) {
        if (object instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) object) {
                list.add(detachedCopy(item));
            }
            return (E) list;
        }
        if (!(object instanceof RealmObject)) {
            return object;
        }
        E copy = (E) RealmStore.newInstance(object.getClass());
        for (Field field : RealmStore.fields(object.getClass())) {
            RealmStore.set(field, copy, detachedCopy(RealmStore.get(field, object)));
        }
        return copy;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
