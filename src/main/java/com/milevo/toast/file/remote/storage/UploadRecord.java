package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.x0;

/**
 * Realm model. A managed proxy overrides every accessor, so direct field reads see only unmanaged
 * values.
 */
public class UploadRecord extends RealmObject
        implements x0 {
    public String recordKey;

    public String fileName;
    public String messageId;
    /**
     * Unlike FileRecord, where f and g hold remotePath, here they hold localPath.
     */
    public String localPath;
    public int status;
    public long timestamp;

    /**
     * Only Realm proxy instances make the call.
     */
    public UploadRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).u1();
        }
    }

    @Override
    public void c(final String key) {
        recordKey = key;
    }

    @Override
    public String d() {
        return recordKey;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public void realmSet$fileName(final String value) {
        fileName = value;
    }

    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public void realmSet$messageId(final String value) {
        messageId = value;
    }

    @Override
    public void f(final String value) {
        localPath = value;
    }

    @Override
    public String g() {
        return localPath;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(final int value) {
        status = value;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(final long value) {
        timestamp = value;
    }
}
