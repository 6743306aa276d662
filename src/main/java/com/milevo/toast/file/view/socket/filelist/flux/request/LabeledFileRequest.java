package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;

public class LabeledFileRequest implements SocketMessage {
    private final SocketFileObject file;
    private final String label;

    private LabeledFileRequest(SocketFileObject file, String label) {
        this.file = file;
        this.label = label;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SocketFileObject getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public static class Builder {
        private SocketFileObject file;
        private String label;

        public Builder file(SocketFileObject file) {
            this.file = file;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public LabeledFileRequest build() {
            return new LabeledFileRequest(file, label);
        }
    }
}
