/*
 * Socket message pairing a file with a new name, built through Builder. Both values are stored as
 * given without checks, so either one is null when its builder method was not called, and build()
 * can run repeatedly to make several requests.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;

public class LabeledFileRequest implements SocketMessage {
    private final SocketFileObject file;
    private final String newName;

    private LabeledFileRequest(SocketFileObject file, String newName) {
        this.file = file;
        this.newName = newName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SocketFileObject getFile() {
        return file;
    }

    public String getNewName() {
        return newName;
    }

    public static class Builder {
        private SocketFileObject file;
        private String newName;

        public Builder file(SocketFileObject file) {
            this.file = file;
            return this;
        }

        public Builder newName(String newName) {
            this.newName = newName;
            return this;
        }

        public LabeledFileRequest build() {
            return new LabeledFileRequest(file, newName);
        }
    }
}
