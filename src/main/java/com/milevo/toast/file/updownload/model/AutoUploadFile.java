package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Holds only a file path, stored through setMessageId. Both public accessors route through realmSet$filePath and realmGet$filePath.
 */
public class AutoUploadFile extends RealmObject {
    private String filePath;

    public AutoUploadFile() {
    }

    public String getMessageId() {
        return realmGet$filePath();
    }

    public void setMessageId(String messageId) {
        realmSet$filePath(messageId);
    }

    public void realmSet$filePath(String messageId) {
        this.filePath = messageId;
    }

    public String realmGet$filePath() {
        return filePath;
    }
}
