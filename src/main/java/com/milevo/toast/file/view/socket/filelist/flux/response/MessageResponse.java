package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class MessageResponse implements SocketMessage {
    private final String messageType;
    private final List<SocketFileObject> attachments;
}
