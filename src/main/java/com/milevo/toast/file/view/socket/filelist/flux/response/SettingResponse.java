package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class SettingResponse implements SocketMessage {
    private final SocketClientSetting setting;
}
