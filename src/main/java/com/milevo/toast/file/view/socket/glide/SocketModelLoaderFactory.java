/*
 * Gives Glide a new SocketModelLoader each time it builds loaders for SocketFileObject models, so
 * those models load as InputStreams.
 */
package com.milevo.toast.file.view.socket.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.milevo.toast.file.model.socket.SocketFileObject;

import java.io.InputStream;

/**
 * Factory for loading {@link InputStream}s from {@link SocketFileObject}s.
 *
 */
public class SocketModelLoaderFactory implements ModelLoaderFactory<SocketFileObject, InputStream> {

    @NonNull
    @Override
    public ModelLoader<SocketFileObject, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new SocketModelLoader();
    }

    /**
     * Holds no resources, so there is nothing to release when Glide drops this factory.
     */
    @Override
    public void teardown() {
        // No-op
    }
}
