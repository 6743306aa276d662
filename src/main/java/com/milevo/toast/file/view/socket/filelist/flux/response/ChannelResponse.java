/*
 * An immutable SocketMessage that pairs a channel id with a channel name. Builder is the only way
 * to make one, since the constructor is private. Its setters return the same builder so calls
 * chain, and build() puts the two current values into a new response, leaving any unset field
 * null.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

public class ChannelResponse implements SocketMessage {
    private final String channelId;
    private final String channelName;

    private ChannelResponse(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public static class Builder {
        private String channelId;
        private String channelName;

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public ChannelResponse build() {
            return new ChannelResponse(channelId, channelName);
        }
    }
}
