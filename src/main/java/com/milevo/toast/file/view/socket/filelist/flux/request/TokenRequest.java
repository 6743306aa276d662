/*
 * An immutable SocketMessage holding one client key, made only through Builder since the
 * constructor is private. build() passes whatever key was set, or null if none was.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

public class TokenRequest implements SocketMessage {
    private final String clientKey;

    private TokenRequest(String clientKey) {
        this.clientKey = clientKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getClientKey() {
        return clientKey;
    }

    public static class Builder {
        private String clientKey;

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public TokenRequest build() {
            return new TokenRequest(clientKey);
        }
    }
}
