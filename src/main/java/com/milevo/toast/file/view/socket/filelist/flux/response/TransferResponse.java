package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.socket.pair.StringPair;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class TransferResponse implements SocketMessage {
    private final List<SocketFileObject> files;
    private final StringPair status;
}
