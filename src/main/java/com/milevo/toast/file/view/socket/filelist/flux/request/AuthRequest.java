package com.milevo.toast.file.view.socket.filelist.flux.request;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class AuthRequest implements SocketMessage {
    private final String userName;
    private final String password;
    private final String deviceId;
}
