/*
 * An immutable SocketMessage holding one path string, made only through Builder because the
 * constructor is private. A path never set on the builder arrives as null.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

public class SessionRequest implements SocketMessage {
    private final String path;

    private SessionRequest(String path) {
        this.path = path;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private String path;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public SessionRequest build() {
            return new SessionRequest(path);
        }
    }
}
