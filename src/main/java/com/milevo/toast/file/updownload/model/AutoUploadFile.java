package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Holds only a file path, stored through setMessageId. Both public accessors route through A0 and g2.
 */
public class AutoUploadFile extends RealmObject {
    private String filePath;

    public AutoUploadFile() {
    }

    public String getMessageId() {
        return g2();
    }

    public void setMessageId(String messageId) {
        A0(messageId);
    }

    public void A0(String messageId) {
        this.filePath = messageId;
    }

    public String g2() {
        return filePath;
    }
}
