/*
 * Downloads a bitmap from a URL on the shared push executor, retrying failed downloads. loadBitmap
 * submits a task that converts the URL to its ASCII form and calls fetchBitmap repeatedly; the
 * bitmap, or null after every attempt fails, is delivered through the returned Future.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.executor.PushExecutors;
import com.pridalio.android.push.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Image loader to load image from given url.
 */
public class UrlImageLoader implements ImageLoader {

    private static final String TAG = "f";
    /**
     * Number of extra attempts after the first; ImageFetcher passes 2.
     */
    private final int retryCount;

    public UrlImageLoader(int retryCount) {
        this.retryCount = retryCount;
    }

    @Nullable
    @WorkerThread
    private Bitmap fetchBitmap(URL url) {
        Bitmap bitmap = null;
        InputStream input = null;

        try {
            input = url.openStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // Open or read errors are logged and reported as null so the caller retries; the
            // stream is closed in every case.
            PushLog.error(TAG, "Failed to get image from url", e);
        } finally {
            IoUtils.closeQuietly(input);
        }
        return bitmap;
    }

    @Override
    @WorkerThread
    @NonNull
    public Future<Bitmap> loadBitmap(@NonNull Context context, @NonNull final String url) {
        return PushExecutors.getExecutor()
            .submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    // Converting through URI.toASCIIString escapes non-ASCII characters; a
                    // malformed URL throws here, and the exception reaches the caller through
                    // Future.get.
                    URL image = new URL(new URI(url).toASCIIString());
                    int attempt = 0;
                    Bitmap bitmap;

                    do {
                        bitmap = fetchBitmap(image);

                        if (bitmap != null) {
                            break;
                        }
                        // With retryCount 2 the loop fetches at attempt 0, 1 and 2 and stops when
                        // attempt reaches 3, waiting 500 ms after each failed fetch.
                        ++attempt;
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ignore) {
                        }
                    } while (attempt <= retryCount);
                    return bitmap;
                }
            });
    }
}
