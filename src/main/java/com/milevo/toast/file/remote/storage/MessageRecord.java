package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.t0;

/**
 * Realm model. Accessors read and write the public fields directly; a Realm-managed proxy subclass
 * overrides them, so managed instances must be read through the accessors.
 */
public class MessageRecord extends RealmObject
        implements t0 {
    /**
     * Written and read through c and d.
     */
    public String recordKey;

    public String messageId;
    public String payload;
    public int status;
    public long timestamp;
    public int type;

    /**
     * The call runs only for Realm proxy instances; objects built with new skip it.
     */
    public MessageRecord() {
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
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public void realmSet$messageId(final String value) {
        messageId = value;
    }

    @Override
    public String realmGet$payload() {
        return payload;
    }

    @Override
    public void realmSet$payload(final String value) {
        payload = value;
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

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(final int value) {
        type = value;
    }
}
