/*
 * Holds the settings screen state as a ViewModel and folds each action coming out of the
 * middlewares into a new state via toBuilder. reduceState maps each FINISH_* action to a
 * COMPLETED_* state type, and LOADING and ERROR to their own types. Every branch starts from the
 * previous state, so fields it does not set, like the list or the last error, carry over.
 * Instances come from the nested factory, which supplies the initial state and the middleware
 * list.
 */
package com.milevo.toast.file.view.socket.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.mvi.base.Middleware;
import app.mvi.viewmodel.BaseViewModel;

import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import java.util.ArrayList;
import java.util.List;

public class SocketClientSettingReducer
        extends BaseViewModel<SocketClientSettingAction, SocketClientSettingViewState> {
    /**
     * Private, so the nested factory is the way to build one.
     */
    private SocketClientSettingReducer(@NonNull SocketClientSettingViewState initialState,
                                       @NonNull List<Middleware<SocketClientSettingAction, SocketClientSettingViewState>>
                                               middlewares) {
        super(initialState, middlewares);
    }

    private SocketClientSettingViewState reduceAddSetting(
            SocketClientSettingViewState prevState, SocketClientSettingAction action) {
        // Only the type and the single setting change; the list is left as it was.
        return prevState.toBuilder()
                .setType(SocketClientSettingViewState.Type.COMPLETED_ADD)
                .setSetting(action.getSetting())
                .build();
    }

    private SocketClientSettingViewState reduceDeleteSetting(
            SocketClientSettingViewState prevState, SocketClientSettingAction action) {
        // Copies before removing, so the previous state's list is not modified. remove matches
        // with equals and drops only the first match; a setting not in the list leaves it
        // unchanged.
        List<SocketClientSetting> settings = new ArrayList<>(prevState.getSettings());
        settings.remove(action.getSetting());

        return prevState.toBuilder()
                .setType(SocketClientSettingViewState.Type.COMPLETED_DELETE)
                .setSettings(settings)
                .build();
    }

    private SocketClientSettingViewState reduceFetchList(
            SocketClientSettingViewState prevState, SocketClientSettingAction action) {
        return prevState.toBuilder()
                .setType(SocketClientSettingViewState.Type.COMPLETED_FETCH)
                .setSettings(action.getSettings())
                .build();
    }

    private SocketClientSettingViewState reduceError(
            SocketClientSettingViewState prevState, SocketClientSettingAction action) {
        // The list and setting from before the failure are kept.
        return prevState.toBuilder()
                .setType(SocketClientSettingViewState.Type.ERROR)
                .setError(action.getError())
                .build();
    }

    private SocketClientSettingViewState reduceLoading(SocketClientSettingViewState prevState) {
        return prevState.toBuilder()
                .setType(SocketClientSettingViewState.Type.LOADING)
                .build();
    }

    /**
     * Null until the LiveData holds a value.
     */
    @Nullable SocketClientSettingViewState currentState() {
        return getStateLiveData().getValue();
    }

    @Override
    protected SocketClientSettingViewState reduceState(
            SocketClientSettingViewState prevState,
            SocketClientSettingAction action
    ) {
        SocketClientSettingAction.Type type = action.getType();
        switch (type) {
            case ERROR:
                return reduceError(prevState, action);
            case LOADING:
                return reduceLoading(prevState);
            case FINISH_FETCH_LIST:
                return reduceFetchList(prevState, action);
            case FINISH_ADD_SETTING:
                return reduceAddSetting(prevState, action);
            case FINISH_DELETE_SETTING:
                return reduceDeleteSetting(prevState, action);
            default:
                // Request types such as ADD_SETTING or FETCH_LIST leave the state unchanged.
                return prevState;
        }
    }

    /**
     * Hands the same initial state and middleware list to each reducer it builds.
     */
    static class SocketClientSettingReducerFactory extends
            ViewModelProvider.NewInstanceFactory {
        private final SocketClientSettingViewState initialState;
        private final List<Middleware<SocketClientSettingAction, SocketClientSettingViewState>>
                interceptors;

        SocketClientSettingReducerFactory(
                SocketClientSettingViewState initialState,
                List<Middleware<SocketClientSettingAction, SocketClientSettingViewState>>
                        interceptors
        ) {
            this.initialState = initialState;
            this.interceptors = interceptors;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked: any modelClass gets a
            // SocketClientSettingReducer. If the caller expected another type, the unchecked cast
            // surfaces as a ClassCastException there.
            return (T) new SocketClientSettingReducer(initialState, interceptors);
        }
    }
}
