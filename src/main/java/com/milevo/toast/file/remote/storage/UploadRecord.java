/*
 * Realm model for an upload entry: device id, file name, message id, local path, status and
 * timestamp. Fields have realmGet$/realmSet$ pairs, and the constructor injects the Realm object
 * context for managed proxies. The key and folder-path aliases write deviceId and localPath
 * through those pairs, so managed instances store them.
 */
package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class UploadRecord extends RealmObject {
    public String deviceId;

    public String fileName;
    public String messageId;
    /**
     * Unlike FileRecord, which keeps directory, this record keeps localPath.
     */
    public String localPath;
    public int status;
    public long timestamp;

    public UploadRecord() {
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

    public void realmSet$localPath(final String value) {
        localPath = value;
    }

    public String realmGet$localPath() {
        return localPath;
    }

    public int realmGet$status() {
        return status;
    }

    public void realmSet$status(final int value) {
        status = value;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(final long value) {
        timestamp = value;
    }

    /**
     * The key is the deviceId column, as in MessageRecord.
     */
    public String getKey() {
        return realmGet$deviceId();
    }

    public void setKey(final String value) {
        realmSet$deviceId(value);
    }

    /**
     * The folder path reads and writes localPath through its accessor pair.
     */
    public String getFolderPath() {
        return realmGet$localPath();
    }

    public void setFolderPath(final String value) {
        realmSet$localPath(value);
    }
}
