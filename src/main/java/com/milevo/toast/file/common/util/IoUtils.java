/*
 * Wraps the closing of streams and Realm transactions so cleanup code in finally blocks cannot
 * throw. Realm handling is passed on to RealmUtils.
 */
package com.milevo.toast.file.common.util;

import java.io.Closeable;

import io.realm.Realm;

/**
 * Closing helpers that never throw.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /** Closes the resource; null is ignored and a failure to close is swallowed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing left to do with a resource that won't close
        }
    }

    public static void close(Closeable closeable) {
        // Same behaviour as closeQuietly.
        closeQuietly(closeable);
    }

    /** Cancels the realm's open transaction, if any, and closes the realm. */
    public static void cancelTransactionQuietly(Realm realm) {
        RealmUtils.cancelTransactionQuietly(realm);
    }

    public static void closeTransaction(Realm realm) {
        // Does exactly what cancelTransactionQuietly does, through the same RealmUtils call.
        RealmUtils.cancelTransactionQuietly(realm);
    }
}
