package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ChannelResponse implements SocketMessage {
    private final String channelId;
    private final String channelName;
}
