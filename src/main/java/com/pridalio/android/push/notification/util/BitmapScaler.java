/*
 * Resizes a notification bitmap to a square 64 density-independent pixels wide using the display
 * density, ignoring the source aspect ratio; a null bitmap is returned as null.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BitmapScaler {

    @Nullable
    public static Bitmap scaleBitmap(@NonNull Context context, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final float density = context.getResources()
            .getDisplayMetrics()
            .density;
        // For example, density 2.0 gives a 128 by 128 pixel result.
        final int maxWidth = (int) (density * 64.0);
        final int maxHeight = (int) (density * 64.0);

        return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
    }
}
