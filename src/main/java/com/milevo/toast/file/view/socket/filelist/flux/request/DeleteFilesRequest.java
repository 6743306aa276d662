/*
 * Socket message listing files to delete, built through Builder. The list reference is stored as
 * given, so changes to the caller's list after build() show through getFiles(), and a list never
 * set stays null.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

public class DeleteFilesRequest implements SocketMessage {
    private final List<SocketFileObject> files;

    private DeleteFilesRequest(List<SocketFileObject> files) {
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

        public DeleteFilesRequest build() {
            return new DeleteFilesRequest(files);
        }
    }
}
