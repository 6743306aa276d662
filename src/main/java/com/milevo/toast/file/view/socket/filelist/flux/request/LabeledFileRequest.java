package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class LabeledFileRequest implements SocketMessage {
    private final SocketFileObject file;
    private final String label;
}
