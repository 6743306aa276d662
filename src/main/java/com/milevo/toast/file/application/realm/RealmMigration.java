/*
 * Upgrades a stored Realm schema to the current version one version at a time. Files at version 2
 * or lower are deleted instead of converted. From version 3 on, each block matches one exact
 * version, changes the schema or data, and bumps oldVersion so the next block picks up where it
 * left off. If the chain ends below newVersion, the method throws. A successful run is padded so
 * it lasts at least two seconds.
 */
package com.milevo.toast.file.application.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmSchema;

import java.util.concurrent.TimeUnit;

/**
 * Realm calls migrate when the stored version is lower than the configured one. In
 * RealmSecureStore.migrateToEncryptedRealm it is attached to a version-14 configuration.
 */
public class RealmMigration implements io.realm.RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Versions 1 and 2 get no schema steps. The file for the current configuration is deleted,
        // and the missing-step check and the delay below are both skipped.
        if (oldVersion <= 2) {
            // v1,2 case
            //   no data migration, the realm is deleted
            Realm.deleteRealm(realm.getConfiguration());
        } else {
            // v3~ case
            long migrationStartMillis = System.currentTimeMillis();

            // Migrate realm schema
            RealmSchema schema = realm.getSchema();

            // The blocks must stay in ascending order for the chain to work. Starting from 5, for
            // example, steps 5 through 13 all run in turn and oldVersion ends at 14.
            if (oldVersion == 3) {
                schema.get("Download")
                        .addField("shareToken", String.class);
                schema.get("Upload")
                        .addField("shareToken", String.class);
                oldVersion++;
            }

            // isHeader is dropped from four classes. groupIconType is added to three of them but
            // not to RemoteUpload, and canAppend is added to Upload only.
            if (oldVersion == 4) {
                schema.get("Download")
                        .removeField("isHeader");
                schema.get("Upload")
                        .removeField("isHeader");
                schema.get("RemoteRequestUpload")
                        .removeField("isHeader");
                schema.get("RemoteUpload")
                        .removeField("isHeader");
                schema.get("Download")
                        .addField("groupIconType", String.class);
                schema.get("Upload")
                        .addField("groupIconType", String.class);
                schema.get("RemoteRequestUpload")
                        .addField("groupIconType", String.class);
                schema.get("Upload")
                        .addField("canAppend", Boolean.TYPE);
                oldVersion++;
            }

            if (oldVersion == 5) {
                schema.create("AutoUploadFolder")
                        .addField("folderPath", String.class)
                        .addField("latestLastModified", Long.TYPE)
                        .addField("canUpload", Boolean.TYPE)
                        .addField("latestFilePath", String.class);
                schema.create("WaitAutoUploadFile")
                        .addField("filePath", String.class);
                oldVersion++;
            }

            // StorageReportCache is keyed by directory. Its rows are deleted again at step 12.
            if (oldVersion == 6) {
                schema.get("Upload")
                        .addField("hasUri", Boolean.TYPE);
                schema.create("StorageReportCache")
                        .addField("directory", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                        .addField("fileSize", Long.TYPE)
                        .addField("fileCount", Long.TYPE);
                oldVersion++;
            }

            if (oldVersion == 7) {
                // filePaths is a list of strings rather than a single value.
                schema.create("LocalDuplicateKeyCache")
                        .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                        .addField("md5", String.class)
                        .addField("size", Long.TYPE)
                        .addField("totalSize", Long.TYPE)
                        .addRealmListField("filePaths", String.class);
                schema.create("LocalReportCache")
                        .addField("type", Integer.TYPE, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                        .addField("dataSet", String.class);
                oldVersion++;
            }

            if (oldVersion == 8) {
                // This removes every FavoriteFolderDisplayOptions object, but the class itself
                // stays in the schema.
                realm.delete("FavoriteFolderDisplayOptions");
                oldVersion++;
            }

            if (oldVersion == 9) {
                schema.create("PlaylistCache")
                        .addField("mediaId", String.class)
                        .addField("title", String.class)
                        .addField("fileName", String.class)
                        .addField("idIndex", Integer.TYPE)
                        .addField("modifiedTimestamp", Long.TYPE)
                        .addField("fileSize", Long.TYPE);
                oldVersion++;
            }

            if (oldVersion == 10) {
                schema.create("SocketClientSettingRealm")
                        .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                        .addField("socketStorageTypeName", String.class)
                        .addField("displayName", String.class)
                        .addField("host", String.class)
                        .addField("port", Integer.TYPE)
                        .addField("username", String.class)
                        .addField("password", String.class)
                        .addField("lastConnectedTimestamp", Long.TYPE)
                        .addField("isActiveMode", Boolean.TYPE)
                        .addField("isImplicitMode", Boolean.TYPE)
                        .addField("privateKeyBase64", String.class)
                        .addField("httpProtocol", String.class);
                oldVersion++;
            }

            if (oldVersion == 11) {
                // privateKeyBase64, added one step earlier, is removed in the same step that adds
                // privateKeyFilePath. Any value stored in it is lost.
                schema.get("SocketClientSettingRealm")
                        .addField("isAnonymous", Boolean.TYPE)
                        .addField("encoding", String.class)
                        .addField("privateKeyFilePath", String.class)
                        .addField("smbShareName", String.class)
                        .removeField("privateKeyBase64");
                oldVersion++;
            }

            // 로컬 스토리지 리포트 정보 제거
            if (oldVersion == 12) {
                // Only the rows go; the StorageReportCache class stays in the schema.
                realm.delete("StorageReportCache");

                oldVersion++;
            }

            if (oldVersion == 13) {
                schema.create("SocketStorageRequest")
                        .addField("messageId", String.class)
                        .addField("clientKey", String.class)
                        .addField("timestamp", Long.TYPE)
                        .addField("payload", String.class)
                        .addField("type", Integer.TYPE)
                        .addField("status", Integer.TYPE);
                oldVersion++;
            }

            // For example, a configuration at version 15 leaves oldVersion at 14 here, so the
            // migration fails with this message.
            if (oldVersion < newVersion) {
                throw new IllegalStateException(String.format("Migration missing from v%d to v%d", oldVersion, newVersion));
            }

            // 마이그레이션 실행 시간이 2초보다 짧으면 2초를 채울 때까지 sleep
            long migrationExecuteMillis = System.currentTimeMillis() - migrationStartMillis;
            // A migration that took 300 ms sleeps the remaining 1700 ms. An interrupt only prints
            // the stack trace and ends the wait early.
            if (migrationExecuteMillis < TimeUnit.SECONDS.toMillis(2)) {
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(2) - migrationExecuteMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
