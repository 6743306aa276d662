/*
 * Realm model for a per-device file entry holding name, message id, directory and timestamp. The
 * realmGet$/realmSet$ pairs hold the fields, and the constructor injects the Realm object context
 * when the instance is a managed proxy. setDeviceId and the folder-path methods go through those
 * pairs rather than the fields, so a managed proxy's overrides take effect.
 */
package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class FileRecord extends RealmObject {
    public String deviceId;

    public String fileName;
    public String messageId;
    /**
     * Written and read through realmSet$directory and realmGet$directory.
     */
    public String directory;
    public long timestamp;

    public FileRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void realmSet$deviceId(final String key) {
        deviceId = key;
    }

    public String realmGet$deviceId() {
        return deviceId;
    }

    public String realmGet$fileName() {
        return fileName;
    }

    public void realmSet$fileName(final String value) {
        fileName = value;
    }

    public String realmGet$messageId() {
        return messageId;
    }

    public void realmSet$messageId(final String value) {
        messageId = value;
    }

    public void realmSet$directory(final String value) {
        directory = value;
    }

    public String realmGet$directory() {
        return directory;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(final long value) {
        timestamp = value;
    }

    public void setDeviceId(final String value) {
        realmSet$deviceId(value);
    }

    /**
     * The folder path is the directory column; no separate folder field exists.
     */
    public String getFolderPath() {
        return realmGet$directory();
    }

    public void setFolderPath(final String value) {
        realmSet$directory(value);
    }
}
