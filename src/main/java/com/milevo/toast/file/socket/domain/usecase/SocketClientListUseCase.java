/*
 * Passes client-setting list operations through to an ISocketClientListRepository, adjusting two
 * results: delete re-emits the id, and save returns the setting carrying its new id.
 */
package com.milevo.toast.file.socket.domain.usecase;

import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.repository.ISocketClientListRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class SocketClientListUseCase {

    private final ISocketClientListRepository repository;

    public SocketClientListUseCase(ISocketClientListRepository repository) {
        this.repository = repository;
    }

    public Single<String> deleteClientSetting(String socketClientSettingId) {
        // andThen makes the id emit only after the repository's delete completes; a failed delete
        // emits the error instead.
        return repository.deleteClientSetting(socketClientSettingId)
                .andThen(Single.just(socketClientSettingId));
    }

    public Completable editClientSetting(String oldSocketClientSettingId, SocketClientSetting newSocketClientSetting) {
        return repository.editClientSetting(oldSocketClientSettingId, newSocketClientSetting);
    }

    public Single<List<SocketClientSetting>> getClientSettings() {
        return repository.getClientSettings();
    }

    public Single<SocketClientSetting> saveClientSetting(SocketClientSetting socketClientSetting) {
        // The repository's emitted id is handed to setId on the argument; for a
        // WebDavClientSetting that yields a new copy, and the passed object keeps its old id.
        return repository.saveClientSetting(socketClientSetting)
                .map(socketClientSetting::setId);
    }

}
