package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Represents an image loader to load an image from given url.
 */
public interface ImageLoader {

    /**
     * Loads a bitmap from given url.
     * @param context The context
     * @param url The url of an image
     * @return A future holding the bitmap, or {@code null} if an image can not be fetched.
     */
    @NonNull
    Future<Bitmap> loadBitmap(@NonNull Context context, @NonNull String url);
}
