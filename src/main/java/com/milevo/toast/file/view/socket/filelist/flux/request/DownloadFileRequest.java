/*
 * Socket message naming one file to download; Builder passes the SocketFileObject through as
 * given, leaving it null if file() was never called.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;

public class DownloadFileRequest implements SocketMessage {
    private final SocketFileObject file;

    private DownloadFileRequest(SocketFileObject file) {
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

        public DownloadFileRequest build() {
            return new DownloadFileRequest(file);
        }
    }
}
