package com.milevo.toast.file.view.socket.filelist.flux.request;

public class SessionRequest implements SocketMessage {
    private final String sessionKey;

    private SessionRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public static class Builder {
        private String sessionKey;

        public Builder sessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
            return this;
        }

        public SessionRequest build() {
            return new SessionRequest(sessionKey);
        }
    }
}
