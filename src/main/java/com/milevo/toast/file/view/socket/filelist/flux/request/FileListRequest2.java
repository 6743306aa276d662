package com.milevo.toast.file.view.socket.filelist.flux.request;

import com.milevo.toast.file.model.socket.SocketFileObject;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class FileListRequest2 implements SocketMessage {
    private final List<SocketFileObject> files;
}
