package com.milevo.toast.file.application;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;
import com.bumptech.glide.load.k.g_2;
import com.bumptech.glide.m.a;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.socket.glide.SocketModelLoaderFactory;

import java.io.InputStream;

/**
 * {@link a} implementation using OkHttp as the http client,
 * also registering the loader for socket file objects.
 */
public final class OkHttpLibraryGlideModule extends a {

  @Override
  public void a(@NonNull Context context, @NonNull c_2 glide, Registry registry) {
    // Registers the OkHttp integration loader for g_2 models, producing InputStream.
    registry.r(g_2.class, InputStream.class,
      new com.bumptech.glide.integration.okhttp3.c_2.a());
    // SocketFileObject models are read as InputStream through loaders from
    // SocketModelLoaderFactory.
    registry.d(SocketFileObject.class, InputStream.class, new SocketModelLoaderFactory());
  }
}
