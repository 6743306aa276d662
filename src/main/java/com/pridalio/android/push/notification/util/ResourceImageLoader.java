/*
 * Loads a bitmap synchronously from app assets or drawable resources and returns it in a Future
 * that is already complete. Paths starting with the android_asset file URL prefix are read from
 * assets after the prefix is removed; anything else is resolved as a drawable name. Bitmap
 * drawables are used as they are and vector drawables are drawn into a new bitmap; other drawable
 * kinds and unreadable assets yield null.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.executor.CompletedFutures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * Image loader to resource object such like assets or drawable.
 */
public class ResourceImageLoader implements ImageLoader {

    private static final String TAG = "e";

    @Nullable
    private Bitmap loadFromPath(@NonNull Context context, @NonNull String path) {
        if (path.startsWith("file:///android_asset/")) {
            return loadAsset(context, path.replace("file:///android_asset/", ""));
        }

        return loadDrawable(context, path);
    }

    @Nullable
    private Bitmap loadDrawable(@NonNull Context context, @NonNull String path) {
        // Directory and extension are stripped first, so 'icons/logo.png' looks up drawable
        // 'logo'; an unknown name gives id 0, for which getDrawable throws, and ImageFetcher.fetch
        // turns that into a null result.
        int resId = NotificationUtils.getResourceId(context, path, "drawable");
        Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
            context.getResources()
                .getDrawable(resId, null) :
            context.getResources()
                .getDrawable(resId);
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Vector drawable is supported in API Level 21 and later
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && (drawable instanceof VectorDrawable)) {
            // Render the vector drawable into a new bitmap.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // Bounds are set to the full canvas so the vector fills the bitmap created at its
            // intrinsic size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Nullable
    private Bitmap loadAsset(@NonNull Context context, @NonNull String path) {
        Bitmap bitmap = null;
        InputStream input = null;

        try {
            input = context.getAssets()
                .open(path);
            // decodeStream yields null when the bytes are not an image, which is passed on like a
            // failed open.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            PushLog.error(TAG, "Failed to create image from assets", e);
        }
        return bitmap;
    }

    @AnyThread
    @NonNull
    @Override
    public Future<Bitmap> loadBitmap(@NonNull Context context, @NonNull String path) {
        // Runs on the calling thread, so the returned future is already done.
        return CompletedFutures.completed(loadFromPath(context, path));
    }
}
