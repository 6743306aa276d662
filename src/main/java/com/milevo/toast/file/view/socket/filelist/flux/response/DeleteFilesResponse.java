/*
 * An immutable SocketMessage holding a list of SocketFileObject entries, made through Builder. The
 * private constructor stores the list reference as given, so later changes to that list show
 * through getFiles. A list never set arrives as null.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

public class DeleteFilesResponse implements SocketMessage {
    private final List<SocketFileObject> files;

    private DeleteFilesResponse(List<SocketFileObject> files) {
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

        public DeleteFilesResponse build() {
            return new DeleteFilesResponse(files);
        }
    }
}
