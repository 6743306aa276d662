/*
 * An immutable SocketMessage that reports a list of SocketFileObject entries together with a
 * StringPair status. Both values come from Builder, whose setters chain and can be called in any
 * order. build() passes them unchanged to the private constructor, so the file list is shared with
 * the caller and either field is null if it was never set.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.socket.pair.StringPair;
import java.util.List;

public class TransferResponse implements SocketMessage {
    private final List<SocketFileObject> files;
    private final StringPair status;

    private TransferResponse(List<SocketFileObject> files, StringPair status) {
        this.files = files;
        this.status = status;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SocketFileObject> getFiles() {
        return files;
    }

    public StringPair getStatus() {
        return status;
    }

    public static class Builder {
        private List<SocketFileObject> files;
        private StringPair status;

        public Builder files(List<SocketFileObject> files) {
            this.files = files;
            return this;
        }

        public Builder status(StringPair status) {
            this.status = status;
            return this;
        }

        public TransferResponse build() {
            return new TransferResponse(files, status);
        }
    }
}
