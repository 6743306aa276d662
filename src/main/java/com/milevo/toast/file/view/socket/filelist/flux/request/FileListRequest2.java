package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

public class FileListRequest2 implements SocketMessage {
    private final List<SocketFileObject> files;

    private FileListRequest2(List<SocketFileObject> files) {
        this.files = files;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SocketFileObject> getFiles() {
        return files;
    }

    public static class Builder {
        private List<SocketFileObject> files;

        public Builder files(List<SocketFileObject> files) {
            this.files = files;
            return this;
        }

        public FileListRequest2 build() {
            return new FileListRequest2(files);
        }
    }
}
