package com.milevo.toast.file.view.socket.filelist.flux.request;

public class ChannelRequest implements SocketMessage {
    private final String channelName;

    private ChannelRequest(String channelName) {
        this.channelName = channelName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getChannelName() {
        return channelName;
    }

    public static class Builder {
        private String channelName;

        public Builder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public ChannelRequest build() {
            return new ChannelRequest(channelName);
        }
    }
}
