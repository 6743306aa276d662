package com.milevo.toast.file.application;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.socket.glide.SocketModelLoaderFactory;

import java.io.InputStream;

/**
 * {@link LibraryGlideModule} implementation using OkHttp as the http client,
 * also registering the loader for socket file objects.
 */
public final class OkHttpLibraryGlideModule extends LibraryGlideModule {

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, Registry registry) {
    // Registers the OkHttp integration loader for GlideUrl models, producing InputStream.
    registry.replace(GlideUrl.class, InputStream.class,
      new OkHttpUrlLoader.Factory());
    // SocketFileObject models are read as InputStream through loaders from
    // SocketModelLoaderFactory.
    registry.append(SocketFileObject.class, InputStream.class, new SocketModelLoaderFactory());
  }
}
