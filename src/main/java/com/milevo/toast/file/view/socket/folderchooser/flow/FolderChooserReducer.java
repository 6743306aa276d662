/*
 * Folds folder chooser results into SocketFolderChooserViewState as an Android ViewModel, taking
 * an initial state and a list of middlewares for its base class. reduceState maps each action and
 * the current state to the next state. Every reduction copies the previous state through toBuilder
 * and changes only the type, plus the setting, directory and file list for a finished fetch. The
 * nested factory lets ViewModelProvider create the reducer with a given initial state and handler
 * list.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.mvi.base.Middleware;
import app.mvi.viewmodel.BaseViewModel;

import com.milevo.toast.file.view.socket.folderchooser.flow.action.FolderChooserAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.result.ErrorResult;
import com.milevo.toast.file.view.socket.folderchooser.flow.result.FetchFilesResult;
import com.milevo.toast.file.view.socket.folderchooser.flow.result.LoadingResult;
import com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate.SocketFolderChooserViewState;
import com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate.SocketFolderChooserViewStateType;

import java.util.List;

public class FolderChooserReducer extends BaseViewModel<FolderChooserAction, SocketFolderChooserViewState> {

    public FolderChooserReducer(@NonNull SocketFolderChooserViewState initialState,
                                @NonNull List<Middleware<FolderChooserAction, SocketFolderChooserViewState>> handlers) {
        super(initialState, handlers);
    }

    /**
     * Switches only the type to ERROR and keeps the previous directory and file list; the
     * throwable inside the ErrorResult is not read here.
     */
    private SocketFolderChooserViewState handleError(SocketFolderChooserViewState state) {
        return state.toBuilder().setState(SocketFolderChooserViewStateType.ERROR).build();
    }

    /**
     * Replaces the setting, directory and files together from one result, so all three describe
     * the same listing.
     */
    private SocketFolderChooserViewState completeFetchFileList(FetchFilesResult result, SocketFolderChooserViewState state) {
        return state.toBuilder().setState(SocketFolderChooserViewStateType.COMPLETE_FETCH_FILE_LIST)
                .setClientSetting(result.getSetting())
                .setDirectory(result.getPath())
                .setFileList(result.getFiles())
                .build();
    }

    private SocketFolderChooserViewState showLoading(SocketFolderChooserViewState state) {
        return state.toBuilder().setState(SocketFolderChooserViewStateType.LOADING).build();
    }

    @Override
    protected SocketFolderChooserViewState reduceState(SocketFolderChooserViewState state, FolderChooserAction action) {
        // Checks FetchFilesResult, then ErrorResult, then LoadingResult; any other action, such as
        // ListFilesAction or RefreshAction, returns the same state object unchanged.
        return action instanceof FetchFilesResult
                ? completeFetchFileList((FetchFilesResult) action, state)
                : action instanceof ErrorResult
                ? handleError(state)
                : action instanceof LoadingResult ? showLoading(state) : state;
    }

    public static class ReducerFactory extends ViewModelProvider.NewInstanceFactory {

        private final SocketFolderChooserViewState initialState;
        private final List<Middleware<FolderChooserAction, SocketFolderChooserViewState>> handlers;

        public ReducerFactory(@NonNull SocketFolderChooserViewState state,
                              @NonNull List<Middleware<FolderChooserAction, SocketFolderChooserViewState>> handlers) {
            this.initialState = state;
            this.handlers = handlers;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a FolderChooserReducer from the stored initial
            // state and handlers, so this factory serves requests for this reducer class.
            return (T) new FolderChooserReducer(initialState, handlers);
        }
    }

}
