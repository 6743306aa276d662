/*
 * Callbacks for each start-up stage, from listener registration and storage preparation to the
 * Realm migration and the two ready states. Storage preparation and module start each have a
 * failure callback.
 */
package com.milevo.toast.file.application;

/**
 * Start-up states reported by {@link AppRefresher}.
 */
public interface MigrationListener {
    /** Listeners were registered; called by initializeListeners. */
    void initialize();

    /** The storage keys are ready (prepareStorage). */
    void onStoragePrepared();

    void onStoragePrepareFailed();

    /** The Realm migration is about to run on its own thread. */
    void onMigrationStarted();

    /** The modules could not be started. */
    void onInitializeFailed();

    /** The modules are running after a migration. */
    void onReadyAfterMigration();

    /** The modules are running; no migration was needed. */
    void onReady();
}
