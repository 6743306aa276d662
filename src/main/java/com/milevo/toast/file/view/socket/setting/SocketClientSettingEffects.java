/*
 * Turns incoming setting actions into streams of follow-up actions by calling
 * SocketClientListUseCase. process picks a handler by action type. Add, delete and fetch each emit
 * LOADING first, then one FINISH_* action or ERROR; edit runs the edit and then reloads the list
 * through fetchList. Every emitted action is rebuilt from the incoming one with toBuilder, so
 * fields it carries, such as the setting, pass on to the reducer unless replaced.
 */
package com.milevo.toast.file.view.socket.setting;

import app.mvi.base.BaseMiddleware;

import com.milevo.toast.file.socket.domain.usecase.SocketClientListUseCase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SocketClientSettingEffects
        extends BaseMiddleware<SocketClientSettingAction, SocketClientSettingViewState> {
    private final SocketClientListUseCase clientListUseCase;

    SocketClientSettingEffects(SocketClientListUseCase clientListUseCase) {
        this.clientListUseCase = clientListUseCase;
    }

    private Observable<SocketClientSettingAction> saveSetting(SocketClientSettingAction action) {
        // Emits in this order: LOADING from startWith, then either FINISH_ADD_SETTING or ERROR.
        // FINISH_ADD_SETTING carries the setting returned by the use case rather than the
        // submitted one, and ERROR carries the throwable. Because errors become values, the stream
        // completes instead of failing.
        return clientListUseCase.saveClientSetting(action.getSetting())
                .subscribeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .map(setting -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.FINISH_ADD_SETTING)
                        .setSetting(setting).build())
                .onErrorReturn(error -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.ERROR).setError(error).build())
                .startWith(action.toBuilder()
                        .setType(SocketClientSettingAction.Type.LOADING).build());
    }

    private Observable<SocketClientSettingAction> deleteSetting(SocketClientSettingAction action) {
        // Needs action.getSetting() to be non-null for its id. FINISH_DELETE_SETTING keeps the
        // original setting, which the reducer then removes from its list.
        return clientListUseCase.deleteClientSetting(action.getSetting().getId())
                .subscribeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .map(deleted -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.FINISH_DELETE_SETTING)
                        .build())
                .onErrorReturn(error -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.ERROR).setError(error).build())
                .startWith(action.toBuilder()
                        .setType(SocketClientSettingAction.Type.LOADING).build());
    }

    private Observable<SocketClientSettingAction> editSetting(SocketClientSettingAction action) {
        // No LOADING is emitted before the edit itself. Once the edit completes, the value from
        // ActionCallable is passed to fetchList, which emits LOADING and then FINISH_FETCH_LIST.
        // This outer onErrorReturn turns an edit failure into ERROR; fetch failures are already
        // turned into ERROR inside fetchList.
        return clientListUseCase.editClientSetting(action.getMessage(), action.getSetting())
                .subscribeOn(AndroidSchedulers.mainThread())
                .toSingle(new ActionCallable(action))
                .flatMapObservable(this::fetchList)
                .onErrorReturn(error -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.ERROR).setError(error).build());
    }

    private Observable<SocketClientSettingAction> fetchList(SocketClientSettingAction action) {
        // Subscription to the use case happens on the Android main thread, and the resulting
        // FINISH_FETCH_LIST carries the whole list for the reducer to swap in.
        return clientListUseCase.getClientSettings()
                .subscribeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .map(list -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.FINISH_FETCH_LIST)
                        .setSettings(list).build())
                .onErrorReturn(error -> action.toBuilder()
                        .setType(SocketClientSettingAction.Type.ERROR).setError(error).build())
                .startWith(action.toBuilder()
                        .setType(SocketClientSettingAction.Type.LOADING).build());
    }

    @Override
    public Observable<SocketClientSettingAction> process(
            SocketClientSettingAction action, SocketClientSettingViewState state) {
        SocketClientSettingAction.Type type = action.getType();
        switch (type) {
            case ADD_SETTING:
                return saveSetting(action);
            case EDIT_SETTING:
                return editSetting(action);
            case FETCH_LIST:
                return fetchList(action);
            case DELETE_SETTING:
                return deleteSetting(action);
            default:
                // Any other type is handed to just with the action unchanged, and the use case is
                // not called.
                return just(action);
        }
    }
}
