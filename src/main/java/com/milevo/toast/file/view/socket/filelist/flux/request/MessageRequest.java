/*
 * Carries a client key and a list of SocketFileObject entries as one SocketMessage for the network
 * storage file list. The constructor is private, so instances come only from Builder and hold
 * exactly what the builder had when build() ran.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

public class MessageRequest implements SocketMessage {
    private final String clientKey;
    private final List<SocketFileObject> files;

    private MessageRequest(String clientKey, List<SocketFileObject> files) {
        this.clientKey = clientKey;
        this.files = files;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getClientKey() {
        return clientKey;
    }

    public List<SocketFileObject> getFiles() {
        return files;
    }

    public static class Builder {
        private String clientKey;
        private List<SocketFileObject> files;

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder files(List<SocketFileObject> files) {
            this.files = files;
            return this;
        }

        /**
         * A field never set reaches the message as null, and the list is kept by reference rather
         * than copied.
         */
        public MessageRequest build() {
            return new MessageRequest(clientKey, files);
        }
    }
}
