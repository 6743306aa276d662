package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.v0;

/**
 * Realm model. Managed instances override these accessors, so read fields through them rather than
 * directly.
 */
public class FileRecord extends RealmObject
        implements v0 {
    public String recordKey;

    public String fileName;
    public String messageId;
    /**
     * Written and read through f and g.
     */
    public String remotePath;
    public long timestamp;

    /**
     * Only Realm proxy instances make the call.
     */
    public FileRecord() {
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
        remotePath = value;
    }

    @Override
    public String g() {
        return remotePath;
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
