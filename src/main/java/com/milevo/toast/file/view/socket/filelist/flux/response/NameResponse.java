/*
 * An immutable SocketMessage holding one name string, created through Builder because the
 * constructor is private. build() may be called more than once, and each call makes a new
 * response.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

public class NameResponse implements SocketMessage {
    private final String name;

    private NameResponse(String name) {
        this.name = name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public NameResponse build() {
            return new NameResponse(name);
        }
    }
}
