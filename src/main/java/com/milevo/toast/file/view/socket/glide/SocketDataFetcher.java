/*
 * Supplies Glide with an InputStream for one file on a socket storage server. loadData connects
 * through the use case on an io thread, opens the stream for the file path and hands it to Glide's
 * callback. The opened stream is remembered so that cleanup can close it and disconnect, while
 * cancel only disposes the pending work and disconnects. All calls share the one use case and the
 * CompositeDisposable created in the constructor.
 */
package com.milevo.toast.file.view.socket.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.repository.socket.SocketStorageRepositoryImpl;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;

import java.io.InputStream;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Fetches the {@link InputStream} of a socket storage file for {@link com.bumptech.glide.Glide}.<br>
 */
public class SocketDataFetcher implements DataFetcher<InputStream> {

    private final String filepath;
    private final SocketStorageUseCase storageUseCase;
    /**
     * Holds the load subscription. Once cleanup or cancel disposes it, RxJava disposes anything
     * added later, so this fetcher cannot start a second load.
     */
    private final CompositeDisposable disposables;
    /**
     * Set only when a stream reaches Glide, and read by cleanup to close it.
     */
    private InputStream stream;

    SocketDataFetcher(String socketClientKey, String filepath) {
        this.filepath = filepath;
        // Each fetcher builds its own use case and repository for its client key.
        this.storageUseCase = new SocketStorageUseCase(socketClientKey, new SocketStorageRepositoryImpl());
        this.disposables = new CompositeDisposable();
    }

    private InputStream fetchStream(SocketClientSetting setting) throws Exception {
        return this.storageUseCase.getInputStream(this.filepath);
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        this.disposables.dispose();

        // Close stream and disconnect
        try {
            InputStream stream = this.stream;
            if (stream != null) {
                IoUtils.closeQuietly(stream);
            }
        } catch (Exception e) {
            // Ignored
        }

        try {
            this.storageUseCase.disconnect();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public void cancel() {
        this.disposables.dispose();

        try {
            this.storageUseCase.disconnect();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        // The callback runs on the io thread, and an error from either connecting or opening the
        // stream goes to onLoadFailed.
        this.disposables.add(this.storageUseCase.connectToServer()
                        .map(this::fetchStream)
                        .subscribeOn(Schedulers.io())
                        .subscribe(stream -> this.onStreamReady(callback, stream),
                                error -> callback.onLoadFailed((Exception) error)));
    }

    private void onStreamReady(DataFetcher.DataCallback<? super InputStream> callback, InputStream stream) throws Exception {
        this.stream = stream;
        callback.onDataReady(stream);
    }
}
