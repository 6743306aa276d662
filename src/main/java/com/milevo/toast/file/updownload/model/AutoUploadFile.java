package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Holds only a message id. Both public accessors route through A0 and g2.
 */
public class AutoUploadFile extends RealmObject {
    private String messageId;

    public AutoUploadFile() {
    }

    public String getMessageId() {
        return g2();
    }

    public void setMessageId(String messageId) {
        A0(messageId);
    }

    public void A0(String messageId) {
        this.messageId = messageId;
    }

    public String g2() {
        return messageId;
    }
}
