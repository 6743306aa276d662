/*
 * Realm model for a stored message: device id, message id, payload, status, type and timestamp.
 * Each field has a realmGet$/realmSet$ pair, and the constructor injects the Realm object context
 * when the instance is a managed proxy. The key methods read and write deviceId through those
 * pairs, so managed instances reach the stored values.
 */
package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class MessageRecord extends RealmObject {
    /**
     * Written and read through realmSet$deviceId and realmGet$deviceId.
     */
    public String deviceId;

    public String messageId;
    public String payload;
    public int status;
    public long timestamp;
    public int type;

    public MessageRecord() {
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

    public String realmGet$messageId() {
        return messageId;
    }

    public void realmSet$messageId(final String value) {
        messageId = value;
    }

    public String realmGet$payload() {
        return payload;
    }

    public void realmSet$payload(final String value) {
        payload = value;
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

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(final int value) {
        type = value;
    }

    /**
     * The key is the deviceId column, so setKey replaces the device id.
     */
    public String getKey() {
        return realmGet$deviceId();
    }

    public void setKey(final String value) {
        realmSet$deviceId(value);
    }
}
