package com.milevo.toast.file.view.socket.setting;

import app.mvi.base.BaseMiddleware;

import com.milevo.toast.file.socket.domain.usecase.SocketClientListUseCase;

import io.reactivex.n;

/**
 * Turns request actions into result actions. Each request yields a LOADING action built from the
 * request, then one success or ERROR action.
 */
public class SocketClientSettingEffects
        extends BaseMiddleware<SocketClientSettingAction, SocketClientSettingViewState> {
    private final SocketClientListUseCase clientListUseCase;

    SocketClientSettingEffects(SocketClientListUseCase clientListUseCase) {
        this.clientListUseCase = clientListUseCase;
    }

    /**
     * On success the result carries the setting returned by the use case. A failure is turned into
     * an ERROR action carrying the throwable rather than ending the stream with an error.
     */
    private n<SocketClientSettingAction> saveSetting(SocketClientSettingAction action) {
        return clientListUseCase.saveClientSetting(action.getSetting())
                .E(io.reactivex.z.c.a.a())
                .J()
                .V(setting -> action.toBuilder()
                        .type(SocketClientSettingAction.Type.FINISH_ADD_SETTING)
                        .setting(setting).build())
                .Z(error -> action.toBuilder()
                        .type(SocketClientSettingAction.Type.ERROR).error(error).build())
                .d0(action.toBuilder()
                        .type(SocketClientSettingAction.Type.LOADING).build());
    }

    private n<SocketClientSettingAction> deleteSetting(SocketClientSettingAction action) {
        // Requires a non-null setting on the action. The FINISH_DELETE_SETTING result keeps that
        // setting, and the reducer removes it from the list by equals.
        return clientListUseCase.deleteClientSetting(action.getSetting().getId())
                .E(io.reactivex.z.c.a.a())
                .J()
                .V(deleted -> action.toBuilder()
                        .type(SocketClientSettingAction.Type.FINISH_DELETE_SETTING)
                        .build())
                .Z(error -> action.toBuilder()
                        .type(SocketClientSettingAction.Type.ERROR).error(error).build())
                .d0(action.toBuilder()
                        .type(SocketClientSettingAction.Type.LOADING).build());
    }

    private n<SocketClientSettingAction> editSetting(SocketClientSettingAction action) {
        // An edit has no finish type of its own. After the edit completes, fetchList runs, so the
        // screen sees LOADING and then FINISH_FETCH_LIST with the reloaded list.
        return clientListUseCase.editClientSetting(action.getMessage(), action.getSetting())
                .u(io.reactivex.z.c.a.a())
                .A(new ActionCallable(action))
                .s(this::fetchList);
    }

    private n<SocketClientSettingAction> fetchList(SocketClientSettingAction action) {
        // The result action is built from the passed action, so its other fields are carried into
        // FINISH_FETCH_LIST and ERROR.
        return clientListUseCase.getClientSettings()
                .E(io.reactivex.z.c.a.a())
                .J()
                .V(list -> action.toBuilder()
                        .type(SocketClientSettingAction.Type.FINISH_FETCH_LIST)
                        .settings(list).build())
                .Z(error -> action.toBuilder()
                        .type(SocketClientSettingAction.Type.ERROR).error(error).build())
                .d0(action.toBuilder()
                        .type(SocketClientSettingAction.Type.LOADING).build());
    }

    @Override
    public n<SocketClientSettingAction> process(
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
                // Any other type, including the result types, passes through unchanged so the
                // reducer receives it.
                return just(action);
        }
    }
}
