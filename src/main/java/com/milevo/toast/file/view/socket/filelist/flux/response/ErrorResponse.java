package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ErrorResponse implements SocketMessage {
    private final Throwable error;
}
