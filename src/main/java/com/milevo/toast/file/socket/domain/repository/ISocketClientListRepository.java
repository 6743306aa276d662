package com.milevo.toast.file.socket.domain.repository;

import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import io.reactivex.a;
import io.reactivex.u;

import java.util.List;

/**
 * Settings are addressed by the String id that saveClientSetting returns. Delete and edit take
 * that id.
 */
public interface ISocketClientListRepository {

    a deleteClientSetting(String id);

    a editClientSetting(String id, SocketClientSetting socketClientSetting);

    u<List<SocketClientSetting>> getClientSettings();

    u<String> saveClientSetting(SocketClientSetting socketClientSetting);

}
