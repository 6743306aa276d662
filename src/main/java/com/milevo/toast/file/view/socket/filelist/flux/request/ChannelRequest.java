/*
 * Socket message naming a channel, built through Builder; name stays null if it was never set.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

public class ChannelRequest implements SocketMessage {
    private final String name;

    private ChannelRequest(String name) {
        this.name = name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    /**
     * A builder may be reused, and each build() makes a new request from its current name.
     */
    public static class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public ChannelRequest build() {
            return new ChannelRequest(name);
        }
    }
}
