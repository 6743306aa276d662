/*
 * Runs remote file operations for one client, identified by clientKey, against an
 * ISocketStorageRepository. Most methods wrap the repository call in Single.create: when the
 * returned Single is subscribed, they subscribe to the repository on the io scheduler, forward its
 * result or error to the caller, and register that inner subscription in the shared jobDisposable.
 * disconnect first disposes every job still registered, then delegates disconnection to the
 * repository.
 */
package com.milevo.toast.file.socket.domain.usecase;

import android.util.Pair;

import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.repository.ISocketStorageRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class SocketStorageUseCase {

    /**
     * Id of the stored setting that connectToServer loads from the repository.
     */
    private final String clientKey;
    private final ISocketStorageRepository repository;
    /**
     * One container shared by every job of this use case. disconnect calls clear() on it before asking
     * the repository to disconnect.
     */
    private final io.reactivex.disposables.CompositeDisposable jobDisposable;

    public SocketStorageUseCase(String clientKey, ISocketStorageRepository repository) {
        this.clientKey = clientKey;
        this.repository = repository;
        jobDisposable = new io.reactivex.disposables.CompositeDisposable();
    }

    public Single<SocketClientSetting> connectToServer() {
        // Each subscription fetches the setting, connects with it and then emits that same
        // setting; a failure in either step reaches the caller as an error.
        return Single.create((emitter) -> {
            jobDisposable.add(repository.getSocketClientSetting(clientKey)
                    .flatMap((setting) -> {
                        // andThen waits for the connection to complete before emitting the
                        // setting.
                        return repository.connectToServer(setting)
                                .andThen(Single.just(setting));
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public Single<Integer> copyFiles(List<SocketRawFile> socketRawFiles, String targetPath) {
        // Emits only how many files the repository reports as copied, e.g. a three-item result
        // list gives 3.
        return Single.create((emitter) -> {
            jobDisposable.add(repository.copyFiles(socketRawFiles, targetPath)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe((rawFiles) -> emitter.onSuccess(rawFiles.size())
                            , emitter::onError));
        });
    }

    public Single<List<SocketRawFile>> deleteFiles(List<SocketRawFile> socketRawFiles) {
        return Single.create((emitter) -> {
            jobDisposable.add(repository.deleteFiles(socketRawFiles)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public io.reactivex.Completable disconnect() {
        // clear() disposes every registered job but leaves the container usable, so later calls
        // can still add jobs; a disposed job no longer signals its caller's emitter.
        jobDisposable.clear();
        return repository.disconnect();
    }

    public Single<String> downloadCacheFile(String targetPath, File cacheFile) {
        // A null cache file fails immediately, before any job is registered.
        if (cacheFile == null) {
            return Single.error(new SocketStorageException(0));
        }

        // Computed once per call; every subscription emits this same absolute path on success.
        String targetFilePath = cacheFile.getAbsolutePath();
        return Single.create((emitter) -> {
            // The FileOutputStream is opened per subscription inside create, which truncates the
            // cache file; if opening throws, Single.create routes the exception to the caller as
            // an error.
            jobDisposable.add(repository.downloadFile(targetPath, new FileOutputStream(cacheFile))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .andThen(Single.just(targetFilePath))
                    .subscribe(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public Single<List<SocketRawFile>> getFiles(String directoryPath) {
        // Lists files and directories alike.
        return getFiles(directoryPath, false);
    }

    public InputStream getInputStream(String targetPath) throws SocketStorageException {
        // Synchronous and not registered in jobDisposable, so disconnect's clear() does not cancel
        // it.
        return repository.getInputStream(targetPath);
    }

    public boolean isConnected() {
        return repository.isConnected();
    }

    public Single<Pair<String, String>> makeDirectory(String relativePath) {
        return Single.create((emitter) -> {
            jobDisposable.add(repository.makeDirectory(relativePath)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public Single<Integer> moveFiles(List<SocketRawFile> socketRawFiles, String targetPath) {
        return Single.create((emitter) -> {
            jobDisposable.add(repository.moveFiles(socketRawFiles, targetPath)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe((rawFiles) -> emitter.onSuccess(rawFiles.size())
                            , emitter::onError));
        });
    }

    public Single<String> renameFile(String parentPath, String fromSocketRawFilePath, String toSocketRawFileName) {
        // Joined with a single "/" and no normalization, e.g. "/docs" and "b.txt" give
        // "/docs/b.txt", which is the value emitted after the rename completes.
        String toSocketRawFilePath = parentPath + "/" + toSocketRawFileName;

        return Single.create((emitter) -> {
            jobDisposable.add(repository.renameFile(fromSocketRawFilePath, toSocketRawFilePath)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .andThen(Single.just(toSocketRawFilePath))
                    .subscribe(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public Single<List<SocketRawFile>> getFiles(String path, boolean isFileOnly) {
        return Single.create((emitter) -> {
            // isFileOnly is passed through unchanged to the repository.
            jobDisposable.add(repository.getFiles(path, isFileOnly)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

}
