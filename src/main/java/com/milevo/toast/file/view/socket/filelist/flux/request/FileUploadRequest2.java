package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;

public class FileUploadRequest2 implements SocketMessage {
    private final SocketFileObject file;

    private FileUploadRequest2(SocketFileObject file) {
        this.file = file;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SocketFileObject getFile() {
        return file;
    }

    public static class Builder {
        private SocketFileObject file;

        public Builder file(SocketFileObject file) {
            this.file = file;
            return this;
        }

        public FileUploadRequest2 build() {
            return new FileUploadRequest2(file);
        }
    }
}
