/*
 * Chooses an image loader from the scheme of a URL and fetches a bitmap through it as a Future.
 * http and https, in any letter case, go to the retrying network loader; any other scheme or a
 * plain name goes to the resource loader.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.push.executor.CompletedFutures;

import java.util.concurrent.Future;

/**
 * Image fetchers to fetch image from the given {@code url}.
 */
public class ImageFetcher {

    @NonNull
    private ImageLoader loader;
    @NonNull
    private final String url;

    public ImageFetcher(@NonNull String url) {
        this.url = url;
        String scheme = Uri.parse(url)
            .getScheme();

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            loader = new UrlImageLoader(2);
        } else {
            loader = new ResourceImageLoader();
        }
    }

    /**
     * Fetch a bitmap.
     *
     * @return a future holding the bitmap or null
     */
    @WorkerThread
    @NonNull
    public Future<Bitmap> fetch(@NonNull Context context) {
        try {
            return loader.loadBitmap(context, url);
        } catch (Exception e) {
            // An exception thrown while starting the load, such as a missing drawable in the
            // resource loader, becomes a future of null; errors inside an asynchronous download
            // surface only from Future.get.
            return CompletedFutures.completed(null);
        }
    }
}
