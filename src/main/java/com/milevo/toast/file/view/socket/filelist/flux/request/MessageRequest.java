package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

public class MessageRequest implements SocketMessage {
    private final String messageType;
    private final List<SocketFileObject> attachments;

    private MessageRequest(String messageType, List<SocketFileObject> attachments) {
        this.messageType = messageType;
        this.attachments = attachments;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMessageType() {
        return messageType;
    }

    public List<SocketFileObject> getAttachments() {
        return attachments;
    }

    public static class Builder {
        private String messageType;
        private List<SocketFileObject> attachments;

        public Builder messageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder attachments(List<SocketFileObject> attachments) {
            this.attachments = attachments;
            return this;
        }

        public MessageRequest build() {
            return new MessageRequest(messageType, attachments);
        }
    }
}
