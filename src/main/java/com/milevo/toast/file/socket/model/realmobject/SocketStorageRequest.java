/*
 * Realm record of one socket copy or move request, found by client key and message id. Status and
 * type are stored as enum ordinals, and the timestamp orders waiting requests.
 */
package com.milevo.toast.file.socket.model.realmobject;

import io.realm.RealmObject;

public class SocketStorageRequest extends RealmObject {

    public String clientKey;
    public String messageId;
    public int status;
    public long timestamp;
    public String payload;
    public int type;

    /**
     * Realm-style accessors; the manager reads and writes these records through them rather than
     * through the fields.
     */
    public String realmGet$clientKey() { return clientKey; }
    public String realmGet$messageId() { return messageId; }
    public int realmGet$status() { return status; }
    public long realmGet$timestamp() { return timestamp; }
    public String realmGet$payload() { return payload; }
    public int realmGet$type() { return type; }

    public void realmSet$clientKey(String clientKey) { this.clientKey = clientKey; }
    public void realmSet$messageId(String messageId) { this.messageId = messageId; }
    public void realmSet$status(int status) { this.status = status; }
    public void realmSet$timestamp(long timestamp) { this.timestamp = timestamp; }
    public void realmSet$payload(String payload) { this.payload = payload; }
    public void realmSet$type(int type) { this.type = type; }
}
