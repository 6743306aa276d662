/*
 * Holds the file list screen state and folds each response message from the middleware into a new
 * copy of it built with toBuilder. Each response class sets its own state type: loading markers
 * change only the type, results also replace files, path, setting, name, title or counts, and
 * errors keep the rest of the state. Instances come only from the nested Factory, which hands the
 * initial state and the middleware list to the base view model.
 */
package com.milevo.toast.file.view.socket.filelist.presentation.flux;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.mvi.base.Middleware;
import app.mvi.viewmodel.BaseViewModel;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.view.socket.filelist.flux.response.ChannelResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.CloseResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.ConnectResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.ErrorResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.DeleteFilesResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.MessageResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.NameResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.SettingResponse;
import com.milevo.toast.file.view.socket.filelist.flux.response.TransferResponse;
import com.milevo.toast.file.view.socket.filelist.presentation.viewstate.FileListViewState;
import com.milevo.toast.file.view.socket.filelist.presentation.viewstate.SocketFileListViewStateType;

import java.util.ArrayList;
import java.util.List;

public class SocketFileListReducer extends BaseViewModel<SocketMessage, FileListViewState> {
    /**
     * Returns the current value of the base class's state LiveData.
     */
    public FileListViewState getState() {
        return getStateLiveData().getValue();
    }

    @Override
    protected FileListViewState reduceState(FileListViewState state, SocketMessage action) {
        // ConnectResponse and CloseResponse are loading markers that change only the type.
        if (action instanceof ConnectResponse) {
            return state.toBuilder().setType(SocketFileListViewStateType.LOADING).build();

        } else if (action  instanceof CloseResponse) {
            return state.toBuilder().setType(SocketFileListViewStateType.LOADING_DOWNLOAD).build();

        } else if (action instanceof SettingResponse) {
            return reduceConnect(state, (SettingResponse) action);

        } else if (action instanceof MessageResponse) {
            return reduceFetchFileList(state, (MessageResponse) action);

        } else if (action instanceof ChannelResponse) {
            return reduceMakeDirectory(state, (ChannelResponse) action);

        } else if (action instanceof DeleteFilesResponse) {
            return reduceDelete(state, (DeleteFilesResponse) action);

        } else if (action instanceof NameResponse) {
            return reduceDownload(state, (NameResponse) action);

        } else if (action instanceof TransferResponse) {
            return reduceRename(state, (TransferResponse) action);

        } else if (action instanceof ErrorResponse) {
            return reduceError(state, (ErrorResponse) action);
        }

        // Any other message leaves the state as it was.
        return state;
    }

    /**
     * Private so that instances are built only through Factory.
     */
    private SocketFileListReducer(@NonNull FileListViewState initialState, @NonNull List<Middleware<SocketMessage, FileListViewState>> middlewareList) {
        super(initialState, middlewareList);
    }

    private FileListViewState reduceMakeDirectory(FileListViewState state, ChannelResponse action) {
        // Copies the current list, which must not be null here because the ArrayList copy
        // constructor throws on null.
        List<SocketFileObject> list = new ArrayList<>(state.getFiles());

        SocketFileObject socketFileObject = new SocketFileObject();
        socketFileObject.setObjectName(action.getChannelId());
        // The new folder is stamped with the local clock, flagged as new and later put first in
        // the list.
        socketFileObject.setModifiedTimestamp(System.currentTimeMillis());
        socketFileObject.setFolder(true);
        socketFileObject.setIsNew(true);

        String parentPath = state.getPath();
        socketFileObject.setDirectory(parentPath);
        // Example: in / the folder docs gets /docs and in /a it gets /a/docs, so the root never
        // yields a double slash.
        socketFileObject.setFilepath(StringUtils.concat(
                parentPath,
                "/".equals(parentPath) ? "" : "/",
                action.getChannelId()));
        socketFileObject.setIconType(FileTypeConfig.Type.FOLDER.name());
        // The response's channelName is stored as the socket client key.
        socketFileObject.setSocketClientKey(action.getChannelName());
        list.add(0, socketFileObject);

        return state.toBuilder()
                .setType(SocketFileListViewStateType.COMPLETE_MAKE_DIRECTORY)
                .setName(action.getChannelId())
                .setFiles(list)
                .build();
    }

    private FileListViewState reduceConnect(FileListViewState state, SettingResponse action) {
        // Only the setting and type change; the file list and path stay as they were.
        return state.toBuilder()
                .setType(SocketFileListViewStateType.COMPLETE_CONNECT)
                .setSetting(action.getSetting())
                .build();
    }

    private FileListViewState reduceFetchFileList(FileListViewState state, MessageResponse action) {
        // Replaces both the list and the path, so a listing fetched for another directory also
        // moves state.path there.
        return state.toBuilder()
                .setType(SocketFileListViewStateType.COMPLETE_FETCH_FILE_LIST)
                .setFiles(action.getAttachments())
                .setPath(action.getMessageType())
                .build();
    }

    private FileListViewState reduceDelete(FileListViewState state, DeleteFilesResponse action) {
        // removeAll drops each element equal to a returned file, so it relies on SocketFileObject
        // equality. Example: list [a, b, c] and response [a, b] leave [c] with fileCount 2, and
        // fileCount counts the whole response even if some files were not in the list.
        List<SocketFileObject> list = new ArrayList<>(state.getFiles());
        list.removeAll(action.getFiles());

        return state.toBuilder()
                .setType(SocketFileListViewStateType.COMPLETE_DELETE_FILES)
                .setFiles(list)
                .setFileCount(action.getFiles().size())
                .build();
    }

    private FileListViewState reduceDownload(FileListViewState state, NameResponse action) {
        // Only the type and title change; the file list stays as loaded.
        return state.toBuilder()
                .setType(SocketFileListViewStateType.COMPLETE_DOWNLOAD_CACHE)
                .setTitle(action.getName())
                .build();
    }

    private FileListViewState reduceRename(FileListViewState state, TransferResponse action) {
        // The list is replaced outright by the reloaded and sorted one, and progress carries the
        // old and new name pair.
        return state.toBuilder()
                .setType(SocketFileListViewStateType.COMPLETE_RENAME)
                .setFiles(action.getFiles())
                .setProgress(action.getStatus())
                .build();
    }

    private FileListViewState reduceError(FileListViewState state, ErrorResponse action) {
        // Files, path and setting are kept, so the last loaded list remains in state next to the
        // error.
        return state.toBuilder()
                .setType(SocketFileListViewStateType.ERROR)
                .setError(action.getError())
                .build();
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        /**
         * Every instance this factory creates gets the same initial state and middleware list.
         */
        private final FileListViewState state;
        private final List<Middleware<SocketMessage, FileListViewState>> middlewareList;

        public Factory(FileListViewState initState, List<Middleware<SocketMessage, FileListViewState>> middlewareList) {
            this.state = initState;
            this.middlewareList = middlewareList;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; the unchecked cast returns this reducer whatever class is
            // requested.
            return (T) new SocketFileListReducer(state, middlewareList);
        }
    }
}
