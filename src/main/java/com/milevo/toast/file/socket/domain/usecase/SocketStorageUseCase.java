package com.milevo.toast.file.socket.domain.usecase;

import android.util.Pair;

import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.repository.ISocketStorageRepository;

import io.reactivex.disposables.a;
import io.reactivex.u;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class SocketStorageUseCase {

    /**
     * Id of the setting that connectToServer looks up and connects with.
     */
    private final String clientKey;
    private final ISocketStorageRepository repository;
    /**
     * One container shared by every job of this use case. disconnect calls e() on it before asking
     * the repository to disconnect.
     */
    private final io.reactivex.disposables.a jobDisposable;

    public SocketStorageUseCase(String clientKey, ISocketStorageRepository repository) {
        this.clientKey = clientKey;
        this.repository = repository;
        jobDisposable = new io.reactivex.disposables.a();
    }

    /**
     * Looks up the setting for clientKey, connects with it, then emits that same setting.
     */
    public u<SocketClientSetting> connectToServer() {
        return u.g((emitter) -> {
            jobDisposable.b(repository.getSocketClientSetting(clientKey)
                    .p((setting) -> {
                        return repository.connectToServer(setting)
                                .e(u.w(setting));
                    })
                    .E(io.reactivex.e0.a.c())
                    .C(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    /**
     * Emits only the number of files the repository reports as copied, not the files.
     */
    public u<Integer> copyFiles(List<SocketRawFile> socketRawFiles, String targetPath) {
        return u.g((emitter) -> {
            jobDisposable.b(repository.copyFiles(socketRawFiles, targetPath)
                    .E(io.reactivex.e0.a.c())
                    .C((rawFiles) -> emitter.onSuccess(rawFiles.size())
                            , emitter::onError));
        });
    }

    public u<List<SocketRawFile>> deleteFiles(List<SocketRawFile> socketRawFiles) {
        return u.g((emitter) -> {
            jobDisposable.b(repository.deleteFiles(socketRawFiles)
                    .E(io.reactivex.e0.a.c())
                    .C(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public io.reactivex.a disconnect() {
        jobDisposable.e();
        return repository.disconnect();
    }

    public u<String> downloadCacheFile(String targetPath, File cacheFile) {
        // A null cache file fails at once with SocketStorageException(0), and the repository is
        // not called.
        if (cacheFile == null) {
            return u.n(new SocketStorageException(0));
        }

        // The emitted value is this absolute local path, not targetPath.
        String targetFilePath = cacheFile.getAbsolutePath();
        return u.g((emitter) -> {
            // The FileOutputStream is created inside the lambda, so each run opens cacheFile anew
            // and truncates it.
            jobDisposable.b(repository.downloadFile(targetPath, new FileOutputStream(cacheFile))
                    .u(io.reactivex.e0.a.c())
                    .e(u.w(targetFilePath))
                    .C(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public u<List<SocketRawFile>> getFiles(String directoryPath) {
        return getFiles(directoryPath, false);
    }

    public InputStream getInputStream(String targetPath) throws SocketStorageException {
        return repository.getInputStream(targetPath);
    }

    public boolean isConnected() {
        return repository.isConnected();
    }

    public u<Pair<String, String>> makeDirectory(String relativePath) {
        return u.g((emitter) -> {
            jobDisposable.b(repository.makeDirectory(relativePath)
                    .E(io.reactivex.e0.a.c())
                    .C(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    /**
     * Like copyFiles, emits only the count of moved files.
     */
    public u<Integer> moveFiles(List<SocketRawFile> socketRawFiles, String targetPath) {
        return u.g((emitter) -> {
            jobDisposable.b(repository.moveFiles(socketRawFiles, targetPath)
                    .E(io.reactivex.e0.a.c())
                    .C((rawFiles) -> emitter.onSuccess(rawFiles.size())
                            , emitter::onError));
        });
    }

    public u<String> renameFile(String parentPath, String fromSocketRawFilePath, String toSocketRawFileName) {
        // Joins with a single "/": "/docs" and "a.txt" give "/docs/a.txt", but a parentPath ending
        // in "/" yields "//". This full path is also the emitted result.
        String toSocketRawFilePath = parentPath + "/" + toSocketRawFileName;

        return u.g((emitter) -> {
            jobDisposable.b(repository.renameFile(fromSocketRawFilePath, toSocketRawFilePath)
                    .u(io.reactivex.e0.a.c())
                    .e(u.w(toSocketRawFilePath))
                    .C(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

    public u<List<SocketRawFile>> getFiles(String path, boolean isFileOnly) {
        return u.g((emitter) -> {
            jobDisposable.b(repository.getFiles(path, isFileOnly)
                    .E(io.reactivex.e0.a.c())
                    .C(emitter::onSuccess
                            , (throwable) -> emitter.onError(throwable)));
        });
    }

}
