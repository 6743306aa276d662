/*
 * An immutable SocketMessage that combines a message type string with a list of SocketFileObject
 * attachments. Builder is the only way to create one. Its two setters chain and may be called in
 * any order, and build() passes both current values to the private constructor, leaving any unset
 * one null. The attachment list is held as passed, not copied.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

public class MessageResponse implements SocketMessage {
    private final String messageType;
    private final List<SocketFileObject> attachments;

    private MessageResponse(String messageType, List<SocketFileObject> attachments) {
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

        public MessageResponse build() {
            return new MessageResponse(messageType, attachments);
        }
    }
}
