// Stand-in for io.realm.DynamicRealm (Realm Java): the untyped view of the store that migrations
// and version checks use.
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;

public class DynamicRealm implements Closeable {
    private final RealmConfiguration configuration;
    private final RealmSchema schema = new RealmSchema();
    private boolean closed;

    DynamicRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.INSTANCE;
        synchronized (store) {
            if (store.schemaVersion < 0) {
                store.schemaVersion = configuration.getSchemaVersion();
            }
        }
        return new DynamicRealm(configuration);
    }

    public long getVersion() {
        synchronized (RealmStore.INSTANCE) {
            return RealmStore.INSTANCE.schemaVersion;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Deletes every object of the class stored under the given name; the class itself stays. */
    public void delete(String className) {
        RealmStore store = RealmStore.INSTANCE;
        synchronized (store) {
            for (Class<?> clazz : new ArrayList<>(store.tables.keySet())) {
                if (clazz.getSimpleName().equals(className)) {
                    store.clear(clazz);
                }
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only this flag changes, and the other methods never check it, unlike Realm, whose closed
        // instance throws IllegalStateException on further use.
        closed = true;
    }
}
