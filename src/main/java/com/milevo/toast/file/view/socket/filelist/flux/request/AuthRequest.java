/*
 * Immutable socket message carrying a client key with a destination path and a source path, built
 * only through its Builder because the constructor is private. The builder copies and checks
 * nothing: a field left unset is null in the built request, and one builder can build several
 * requests with the same values.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

public class AuthRequest implements SocketMessage {
    private final String clientKey;
    private final String destPath;
    private final String sourcePath;

    private AuthRequest(String clientKey, String destPath, String sourcePath) {
        this.clientKey = clientKey;
        this.destPath = destPath;
        this.sourcePath = sourcePath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getDestPath() {
        return destPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Each setter returns the builder for chaining; calling one twice keeps the last value.
     */
    public static class Builder {
        private String clientKey;
        private String destPath;
        private String sourcePath;

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder destPath(String destPath) {
            this.destPath = destPath;
            return this;
        }

        public Builder sourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
            return this;
        }

        public AuthRequest build() {
            return new AuthRequest(clientKey, destPath, sourcePath);
        }
    }
}
