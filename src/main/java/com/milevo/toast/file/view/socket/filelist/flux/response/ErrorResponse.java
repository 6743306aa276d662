/*
 * Wraps a Throwable as a SocketMessage so an error can travel the same path as the other file list
 * actions. It is made through Builder, and the error is null if none was set.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

public class ErrorResponse implements SocketMessage {
    private final Throwable error;

    private ErrorResponse(Throwable error) {
        this.error = error;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Throwable getError() {
        return error;
    }

    public static class Builder {
        private Throwable error;

        public Builder error(Throwable error) {
            this.error = error;
            return this;
        }

        public ErrorResponse build() {
            return new ErrorResponse(error);
        }
    }
}
