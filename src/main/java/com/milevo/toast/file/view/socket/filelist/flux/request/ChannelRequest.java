package com.milevo.toast.file.view.socket.filelist.flux.request;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ChannelRequest implements SocketMessage {
    private final String channelName;
}
