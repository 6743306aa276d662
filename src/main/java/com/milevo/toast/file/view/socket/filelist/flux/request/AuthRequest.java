package com.milevo.toast.file.view.socket.filelist.flux.request;

public class AuthRequest implements SocketMessage {
    private final String userName;
    private final String password;
    private final String deviceId;

    private AuthRequest(String userName, String password, String deviceId) {
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public static class Builder {
        private String userName;
        private String password;
        private String deviceId;

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public AuthRequest build() {
            return new AuthRequest(userName, password, deviceId);
        }
    }
}
