/*
 * Turns folder chooser actions into streams of result actions by using SocketStorageUseCase.
 * process dispatches on the action type: listing and refresh go through loadFiles, which connects
 * to the server when needed and then fetches the directory, while make-directory creates the
 * folder and then relists the current directory. Each of these streams emits a LoadingResult first
 * and then a FetchFilesResult, or an ErrorResult if a step fails, so the reducer receives the
 * loading and the outcome in order.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow;

import android.util.Pair;

import app.mvi.base.BaseMiddleware;

import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.FolderChooserAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.ListFilesAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.MakeDirectoryAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.RefreshAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.result.ErrorResult;
import com.milevo.toast.file.view.socket.folderchooser.flow.result.FetchFilesResult;
import com.milevo.toast.file.view.socket.folderchooser.flow.result.LoadingResult;
import com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate.SocketFolderChooserViewState;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

public class FolderChooserProcessor extends BaseMiddleware<FolderChooserAction, SocketFolderChooserViewState> {

    private final SocketStorageUseCase useCase;

    public FolderChooserProcessor(SocketStorageUseCase useCase) {
        this.useCase = useCase;
    }

    /**
     * Reuses the setting already in the state when isReady holds; otherwise it asks the use case
     * to connect and passes on the setting that connection yields.
     */
    private Single<SocketClientSetting> connectIfNeeded(SocketFolderChooserViewState state) {
        return isReady(state) ? Single.just(state.getClientSetting()) : useCase.connectToServer();
    }

    private Observable<FolderChooserAction> listFiles(ListFilesAction action, SocketFolderChooserViewState state) {
        return loadFiles(action.getPath(), state);
    }

    // Emits a loading result first, then either the file listing or an error result.
    private Observable<FolderChooserAction> loadFiles(String path, SocketFolderChooserViewState state) {
        // The cast widens FetchFilesResult to FolderChooserAction so the ErrorResult fallback and
        // the LoadingResult start item fit the same stream type; onErrorReturn makes a failure end
        // the stream with one result rather than an error signal.
        return connectIfNeeded(state)
                .flatMap(clientSetting -> fetchFiles(path, clientSetting))
                .cast(FolderChooserAction.class).toObservable()
                .onErrorReturn(e -> ErrorResult.builder().setError(e).build())
                .startWith(new LoadingResult());
    }

    /**
     * Both checks are needed: a live connection without a stored setting, or a stored setting with
     * no connection, each leads to reconnecting.
     */
    private boolean isReady(SocketFolderChooserViewState state) {
        return useCase.isConnected() && state.getClientSetting() != null;
    }

    private SingleSource<FetchFilesResult> fetchFiles(String path, SocketClientSetting clientSetting) throws Exception {
        // Maps the raw listing to SocketFileObject items and wraps them with the listed path and
        // the setting used, so the reducer can store all three together.
        return useCase.getFiles(path, true)
                .map(SocketStorageMapper::mapToSocketFileObjectList)
                .map(list -> FetchFilesResult.builder()
                        .setSetting(clientSetting)
                        .setPath(path)
                        .setFiles(list)
                        .build()
                );
    }

    private SingleSource<List<SocketRawFile>> fetchFilesAfterMakeDirectory(SocketFolderChooserViewState state, Pair<String, String> pair) throws Exception {
        return useCase.getFiles(state.getDirectory(), true);
    }

    /**
     * Creates the folder at the action's path, then relists the state's current directory rather
     * than the new folder, and reuses the setting already in the state instead of going through
     * connectIfNeeded.
     */
    private Observable<FolderChooserAction> makeDirectory(MakeDirectoryAction action, SocketFolderChooserViewState state) {
        return useCase.makeDirectory(action.getPath())
                .flatMap(pair -> fetchFilesAfterMakeDirectory(state, pair))
                .map(SocketStorageMapper::mapToSocketFileObjectList)
                .map(list -> FetchFilesResult.builder()
                        .setSetting(state.getClientSetting())
                        .setPath(state.getDirectory())
                        .setFiles(list)
                        .build())
                .cast(FolderChooserAction.class).toObservable()
                .onErrorReturn(e -> ErrorResult.builder().setError(e).build())
                .startWith(new LoadingResult());
    }

    /**
     * Reloads the directory the state currently holds; for example, state directory "/docs" yields
     * LoadingResult and then a FetchFilesResult for "/docs".
     */
    private Observable<FolderChooserAction> refresh(SocketFolderChooserViewState state) {
        return loadFiles(state.getDirectory(), state);
    }

    @Override
    public Observable<FolderChooserAction> process(FolderChooserAction action, SocketFolderChooserViewState state) {
        if (action instanceof ListFilesAction) {
            return listFiles((ListFilesAction) action, state);
        } else if (action instanceof MakeDirectoryAction) {
            return makeDirectory((MakeDirectoryAction) action, state);
        } else if (action instanceof RefreshAction) {
            return refresh(state);
        }
        // Any other action, including the result types, is handed back through just, so it passes
        // on unchanged.
        return just(action);
    }
}
