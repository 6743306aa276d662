/*
 * Turns each incoming socket request into a stream of response messages for the reducer, mostly by
 * calling the storage use case on the io scheduler and wrapping the results with response
 * builders. Most network handlers emit a ConnectResponse first so the reducer shows LOADING, then
 * a result, and use onErrorReturn so a failure arrives as an ErrorResponse rather than ending the
 * stream with an error. Handlers read the current view state for its setting, path and file list
 * but never change it; only the reducer builds new state. Download subscriptions live in a shared
 * CompositeDisposable that a ConnectRequest clears.
 */
package com.milevo.toast.file.view.socket.filelist.presentation.flux;

import androidx.core.util.ObjectsCompat;

import app.mvi.base.BaseMiddleware;

import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.network.cache.FileObjectCacheManager;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.view.socket.filelist.flux.request.AuthRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.ChannelRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.ConnectRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.DisconnectRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.DeleteFilesRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.DownloadFileRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.KeepAliveRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.LabeledFileRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.MessageRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.PingRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.SessionRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.view.socket.filelist.flux.request.TokenRequest;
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
import com.milevo.toast.file.view.socket.pair.StringPair;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SocketFileListMiddleware extends BaseMiddleware<SocketMessage, FileListViewState> {
    /**
     * Source of every server call here; its isConnected also decides whether refreshFiles
     * reconnects instead of fetching.
     */
    private final SocketStorageUseCase useCase;
    /**
     * Holds the download subscriptions started inside Observable.create so disposeAll can cancel
     * them; streams from other handlers are not added.
     */
    private final CompositeDisposable disposables;

    public SocketFileListMiddleware(SocketStorageUseCase useCase) {
        this.useCase = useCase;
        disposables = new CompositeDisposable();
    }

    @Override
    public Observable<SocketMessage> process(SocketMessage action, FileListViewState state) {
        if (action instanceof DisconnectRequest) {
            return loadInitialFiles(state);

        } else if (action instanceof MessageRequest) {
            return addFiles((MessageRequest) action, state);

        } else if (action instanceof TokenRequest) {
            return connect();

        } else if (action instanceof SessionRequest) {
            return openDirectory((SessionRequest) action);

        } else if (action instanceof KeepAliveRequest) {
            return refreshFiles(state);

        } else if (action instanceof ChannelRequest) {
            return makeDirectory((ChannelRequest) action);

        } else if (action instanceof LabeledFileRequest) {
            return renameFile((LabeledFileRequest) action, state);

        } else if (action instanceof DeleteFilesRequest) {
            return deleteFiles((DeleteFilesRequest) action);

        } else if (action instanceof DownloadFileRequest) {
            return downloadFile((DownloadFileRequest) action);

        } else if (action instanceof ConnectRequest) {
            return disposeAll();

        } else if (action instanceof AuthRequest) {
            return handleFileChange((AuthRequest) action, state);

        } else if (action instanceof PingRequest) {
            return disconnect();
        }

        return just(action);
    }

    /**
     * A refresh happens only for the connected setting, and only when the directory on screen is
     * either end of the change.
     */
    private Observable<SocketMessage> handleFileChange(AuthRequest action, FileListViewState state) {
        // The change event's client key must match the id of the setting currently held in state.
        if (state.getSetting() == null || !state.getSetting().getId().equals(action.getClientKey())) {
            return empty();
        }

        String newPath = action.getDestPath();
        String oldPath = action.getSourcePath();
        String currentPath = state.getPath();

        // Example: on screen /a, a move from /a to /b refreshes, while a move from /c to /d emits
        // nothing.
        if (!currentPath.equals(newPath) && !currentPath.equals(oldPath)) {
            return empty();
        }

        return refreshFiles(state);
    }

    /**
     * Nothing is emitted without a setting, for a different setting id, or for an empty or null
     * batch.
     */
    private Observable<SocketMessage> addFiles(MessageRequest action, FileListViewState state) {
        SocketClientSetting setting = state.getSetting();
        List<SocketFileObject> files = action.getFiles();

        // Only the first file's directory is compared with the screen path; the rest of the batch
        // is not checked.
        if (setting == null
                || !ObjectsCompat.equals(action.getClientKey(), setting.getId())
                || CollectionUtils.isEmptyOrNull(files)
                || !ObjectsCompat.equals(files.get(0).getDirectory(), state.getPath())) {
            return empty();
        }

        // The list is copied so state is not touched, then the batch goes in front: current [x, y]
        // plus batch [n] gives [n, x, y]. A null file list counts as empty.
        List<SocketFileObject> list = state.getFiles() == null ? new ArrayList<>() : new ArrayList<>(state.getFiles());
        list.addAll(0, files);

        // Reusing MessageResponse with the current path lets the reducer treat the merged list as
        // a fresh listing of the same directory.
        return Observable.just(MessageResponse.builder()
                .messageType(state.getPath())
                .attachments(list)
                .build());
    }

    private Observable<SocketMessage> connect() {
        // ConnectResponse comes first, then either a SettingResponse carrying the connected
        // setting or an ErrorResponse, so the stream completes normally even on failure.
        return useCase.connectToServer()
                .subscribeOn(Schedulers.io())
                .toObservable()
                .map(s -> SettingResponse.builder().setting(s).build()).cast(SocketMessage.class)
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build())
                .startWith(new ConnectResponse());
    }

    private Observable<SocketMessage> refreshFiles(final FileListViewState state) {
        // Without a live connection or a known setting this only reconnects; the list is not
        // fetched in the same stream.
        if (!useCase.isConnected() || state.getSetting() == null) {
            return connect();
        }

        return fetchFiles(state.getPath());
    }

    /**
     * The reducer adopts the requested path as the new state.path.
     */
    private Observable<SocketMessage> openDirectory(SessionRequest action) {
        return fetchFiles(action.getPath());
    }

    private Observable<SocketMessage> fetchFiles(final String path) {
        // The requested path travels in messageType so the reducer records which directory the new
        // list belongs to.
        return useCase.getFiles(path)
                .subscribeOn(Schedulers.io())
                .map(SocketStorageMapper::mapToSocketFileObjectList)
                .map(s -> MessageResponse.builder().messageType(path).attachments(s).build()).cast(SocketMessage.class)
                .toObservable()
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build())
                .startWith(new ConnectResponse());
    }

    private Observable<SocketMessage> downloadFile(final DownloadFileRequest downloadRequest) {
        String filepath = downloadRequest.getFile().getFilepath();
        String objectName = PathUtils.normalizePath(filepath);
        // The normalized path is the cache key; the cache path lookup is tried first and the cache
        // file lookup only when it gives null.
        String cache = UpDownloadConfig.getDriveCachePath(objectName, false);

        File file;
        if (cache == null) {
            file = UpDownloadConfig.getDriveCacheFile(objectName, false);
            if (file == null) {
                // Both lookups gave null, so an ErrorResponse is emitted and no download starts.
                return Observable.just(ErrorResponse.builder().error(new SocketStorageException(0)).build());
            }

        } else {
            file = new File(cache);
        }

        // Copied into an effectively final variable so the lambda below can capture it.
        File cacheFile = file;
        // Each subscription starts its own download through downloadCache, which forwards the
        // inner stream's items and errors to this emitter.
        return Observable.create(emitter -> downloadCache(filepath, cacheFile, emitter));
    }

    /**
     * The reducer stores the NameResponse name as title under COMPLETE_DOWNLOAD_CACHE and maps
     * CloseResponse to LOADING_DOWNLOAD. The subscription goes into disposables so disposeAll
     * reaches it.
     */
    private void downloadCache(String filepath, File file, ObservableEmitter<SocketMessage> emitter) throws Exception {
        // startWith puts CloseResponse before any result, and onErrorReturn sits after it so a
        // failure becomes an ErrorResponse that follows the CloseResponse.
        this.disposables.add(useCase.downloadCacheFile(filepath, file)
                .subscribeOn(Schedulers.io())
                .map(name -> NameResponse.builder().name(name).build()).cast(SocketMessage.class)
                .toObservable()
                .startWith(new CloseResponse())
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build())
                .doFinally(() -> {
                    // Runs once the inner stream ends or is disposed, so the cache file is deleted
                    // after success, failure or cancellation alike.
                    if (file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                })
                .subscribe(emitter::onNext, emitter::onError));
    }

    private Observable<SocketMessage> deleteFiles(DeleteFilesRequest action) {
        // The requested files are mapped to raw form for the call, and the files the use case
        // returns are mapped back; the reducer removes exactly those from the list and counts
        // them.
        return useCase.deleteFiles(SocketStorageMapper.mapToSocketRawFileList(action.getFiles()))
                .subscribeOn(Schedulers.io())
                .map(SocketStorageMapper::mapToSocketFileObjectList)
                .map(s -> DeleteFilesResponse.builder().files(s).build()).cast(SocketMessage.class)
                .toObservable()
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build())
                .startWith(new ConnectResponse());
    }

    private Observable<SocketMessage> renameFile(final LabeledFileRequest request, final FileListViewState state) {
        final SocketFileObject file = request.getFile();
        // The use case yields the renamed file's new path, which is then used to reload the
        // listing and mark that file.
        return this.useCase.renameFile(file.getDirectory(), file.getFilepath(), request.getNewName())
                .subscribeOn(Schedulers.io())
                .flatMap(n -> loadSortedFiles(state, n))
                .map(s -> TransferResponse.builder().files(s).status(new StringPair(file.getObjectName(), request.getNewName())).build()).cast(SocketMessage.class)
                .toObservable()
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build())
                .startWith(new ConnectResponse());
    }

    private SingleSource<List<SocketFileObject>> loadSortedFiles(FileListViewState state, final String newFilePath) throws Exception {
        // Reloads the directory on screen, not the renamed file's own directory, then marks and
        // sorts the result.
        return this.useCase.getFiles(state.getPath())
                .map(SocketStorageMapper::mapToSocketFileObjectList)
                .flatMap(list -> Observable.fromIterable(list)
                        .map(new NewFileMarker(newFilePath))
                        .toSortedList((f1, f2) -> {
                            // Orders only by the isNew flag and treats every other pair as equal:
                            // for [a, b, c] with b marked, b moves ahead of a and c.
                            if (f1.isNew() && !f2.isNew()) {
                                return -1;
                            } else if (!f1.isNew() && f2.isNew()) {
                                return 1;
                            }

                            return 0;
                        }));
    }

    private Observable<SocketMessage> loadInitialFiles(FileListViewState state) {
        // A screen still in INITIAL or without a list only resets the file cache on the main
        // thread and emits no messages.
        if (state.getType() == SocketFileListViewStateType.INITIAL || state.getFiles() == null) {
            return Completable.fromAction(FileObjectCacheManager::reset)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .toObservable()
                    .flatMap(this::onCacheError);
        }

        return Observable.fromCallable(() -> {
            // A copy of the current list is written to the SOCKET cache for the current path
            // before it is re-emitted.
            List<SocketFileObject> files = new ArrayList<>(state.getFiles());
            FileObjectCacheManager.updateFileActionCache(FileObjectCacheManager.CATEGORY.SOCKET,
                    false, null, state.getPath(), SocketFileObject.class, files);
            return files;

        }).subscribeOn(AndroidSchedulers.mainThread())
                .map(list -> MessageResponse.builder()
                        .messageType(state.getPath())
                        .attachments(list)
                        .build()).cast(SocketMessage.class)
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build());
    }

    private ObservableSource<SocketMessage> onCacheError(Object value) throws Exception {
        return empty();
    }

    private Observable<SocketMessage> disconnect() {
        // Runs on io and emits no messages; as in loadInitialFiles, the flatMap mapper gets no
        // items, and a failure reaches the subscriber as an error.
        return useCase.disconnect()
                .subscribeOn(Schedulers.io())
                .toObservable()
                .flatMap(this::onDisconnectError);
    }

    private ObservableSource<SocketMessage> onDisconnectError(Object value) throws Exception {
        return empty();
    }

    private Observable<SocketMessage> makeDirectory(ChannelRequest action) {
        // Each result or failure is logged before mapping; the pair's first value becomes
        // channelId and its second channelName, which the reducer uses as the new folder's object
        // name and client key.
        return this.useCase.makeDirectory(action.getName())
                .doOnEvent((s, t) -> BaseLog.d("@TEST", "21.makeDirectory> NewDirectoryName: " + s + ", throwable:" + t))
                .map(m -> ChannelResponse.builder()
                        .channelId(m.first)
                        .channelName(m.second)
                        .build()).cast(SocketMessage.class)
                .toObservable()
                .onErrorReturn(e -> ErrorResponse.builder().error(e).build())
                .startWith(new ConnectResponse());
    }

    private Observable<SocketMessage> disposeAll() {
        // clear disposes the running download subscriptions but, unlike dispose, leaves the
        // container usable for later downloads; nothing is emitted.
        this.disposables.clear();
        return empty();
    }
}
