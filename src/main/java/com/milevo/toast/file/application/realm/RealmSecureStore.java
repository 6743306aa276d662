/*
 * Sets up the encrypted Realm used as the default store, at schema version 14, with a realm key
 * held through KeyStoreSession. initRealmKey makes a new realm key and deletes the default realm
 * file when no saved key or secret key exists. It then opens the file at its current version to
 * read it. migrateToEncryptedRealm runs RealmMigration with the saved key. The shared
 * schemaVersion field lets isRealmMigrationPending report whether that migration is still owed.
 */
package com.milevo.toast.file.application.realm;

import android.content.Context;

import app.core.android.common.lib.secure.CipherKeyInitializer;
import app.core.android.common.lib.secure.KeyStoreSession;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Arrays;

public class RealmSecureStore {
    /**
     * -1 means initRealmKey has not read a version yet.
     */
    private static long schemaVersion = -1;

    public static boolean initRealmKey(Context context) {
        try {
            // Realm.init has to run before any other Realm call below.
            Realm.init(context);

            KeyStoreSession keyStore = new KeyStoreSession(context);
            byte[] rawRealmKey = keyStore.loadEncryptedKey();
            // This is decided before the secret key is created below, so a missing secret key
            // still forces a fresh realm key.
            boolean reEncryptionRequired = (null == rawRealmKey || !keyStore.hasSecretKey());

            if (!keyStore.hasSecretKey()) {
                CipherKeyInitializer.initialize(context);
                keyStore.createSecretKey();
            }

            if (reEncryptionRequired) {
                byte[] passphrase = keyStore.createRealmKey();
                rawRealmKey = keyStore.encryptRealmKey(passphrase);

                RealmConfiguration config = new RealmConfiguration.Builder().encryptionKey(passphrase).build();

                // The plain passphrase is wiped here. The key used below comes from decrypting
                // rawRealmKey instead.
                Arrays.fill(passphrase, (byte) 0);

                Realm.deleteRealm(config);
            }

            byte[] secureRealmKey = keyStore.decryptRealmKey(rawRealmKey);

            RealmConfiguration config = new RealmConfiguration.Builder()
                    .encryptionKey(secureRealmKey)
                    .schemaVersion(14)
                    .build();
            DynamicRealm realm = DynamicRealm.getInstance(config);
            schemaVersion = realm.getVersion();
            // A file newer than 14 is deleted. A file older than 14 is kept and left for
            // migrateToEncryptedRealm.
            boolean migrationRequired = schemaVersion > 14;
            realm.close();

            if (migrationRequired) {
                Realm.deleteRealm(config);
            }

            Realm.setDefaultConfiguration(config);
            Realm.compactRealm(config);
        } catch (Exception e) {
            // Any failure, including a key that no longer decrypts, is logged and reported as
            // false.
            BaseLog.e("SecureKeyStore exception: " + e);
            return false;
        }
        return true;
    }

    public static void deleteRealm() {
        try {
            RealmConfiguration configuration = Realm.getDefaultConfiguration();
            if(null != configuration) {
                Realm.deleteRealm(configuration);
            }
        } catch (Exception e) {
            BaseLog.w("Realm.deleteRealm(RealmCryptoHelper): " + e);
        }
    }

    /**
     * Execute an encrypted mode realm migration all at once
     * @param context an application context
     * @throws Exception if migration is failed
     */
    public static void migrateToEncryptedRealm(Context context) throws Exception {
        KeyStoreSession keyStore = new KeyStoreSession(context);
        byte[] secureRealmKey = keyStore.decryptRealmKey(keyStore.loadEncryptedKey());

        RealmConfiguration config = new RealmConfiguration.Builder()
                .encryptionKey(secureRealmKey)
                .schemaVersion(14)
                .migration(new RealmMigration())
                .build();
        Realm.migrateRealm(config);
        Realm.setDefaultConfiguration(config);
        schemaVersion = 14;
    }

    public static boolean isRealmMigrationPending() {
        // This is true only after initRealmKey read a version below 14, such as 9. Both -1 and 14
        // give false.
        return -1 != schemaVersion && 14 > schemaVersion;
    }
}
