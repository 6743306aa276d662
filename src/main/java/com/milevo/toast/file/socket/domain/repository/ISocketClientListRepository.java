/*
 * Contract for storing the list of client settings; SocketClientListUseCase takes the String that
 * saveClientSetting emits as the assigned id and stamps it on via setId.
 */
package com.milevo.toast.file.socket.domain.repository;

import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ISocketClientListRepository {

    Completable deleteClientSetting(String id);

    Completable editClientSetting(String id, SocketClientSetting socketClientSetting);

    Single<List<SocketClientSetting>> getClientSettings();

    Single<String> saveClientSetting(SocketClientSetting socketClientSetting);

}
