package com.milevo.toast.file.view.socket.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.model.socket.SocketFileObject;

import java.io.InputStream;

/**
 * Model Loader between {@link SocketFileObject} and {@link InputStream}.<br>
 * {@link SocketModelLoader} accepts {@link SocketFileObject} and converts it to {@link SocketDataFetcher}.<br>
 */
public class SocketModelLoader implements ModelLoader<SocketFileObject, InputStream> {

    /**
     * Take the model's object and create a new instance of {@link ModelLoader.LoadData} with it.<br>
     * {@link ModelLoader.LoadData} acts as a bridge between {@link ModelLoader} and {@link SocketDataFetcher}.<br>
     *
     * @param model  A model to load data representing.
     * @param width  The ideal width in pixels of the model.
     * @param height The ideal height in pixels of the model.
     * @param options A map of options that can be passed to individual model loaders.
     * @return LoadData created.
     */
    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull SocketFileObject model, int width, int height, @NonNull Options options) {
        // The model itself is the cache key, so cache hits depend on SocketFileObject's equals and
        // hashCode. Each load gets a new fetcher built from the client key and file path.
        return new LoadData<>(new ObjectKey(model), new SocketDataFetcher(model.getSocketClientKey(), model.getFilepath()));
    }

    /**
     * Checks if Model Loader handles models of type.<br>
     *
     * @param model The model to check.
     * @return true if models of this type can be handled.
     */
    @Override
    public boolean handles(@NonNull SocketFileObject model) {
        // Only image files, excluding PSD, are routed through this loader; Glide leaves other
        // objects to other loaders.
        return MediaUtil.isImageExceptPsd(model.getObjectName());
    }
}
