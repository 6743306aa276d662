package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;
import io.realm.z1;

/**
 * Holds only a message id. Both public accessors route through A0 and g2.
 */
public class AutoUploadFile extends RealmObject implements z1 {
    private String messageId;

    public AutoUploadFile() {
    }

    public String getMessageId() {
        return g2();
    }

    public void setMessageId(String messageId) {
        A0(messageId);
    }

    @Override
    public void A0(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String g2() {
        return messageId;
    }
}
