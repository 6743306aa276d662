/*
 * Downscales a JPEG or PNG given by content Uri or by file path. Each entry point checks the
 * name's extension and decodes only the bounds. sampling then picks a power-of-two sample size,
 * the image is decoded at that size, and writeCopy scales it exactly to MAX_SIDE and writes the
 * JPEG. An image whose long side is already at most MAX_SIDE gives null, so the caller uploads the
 * original.
 */
package com.milevo.toast.file.updownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.milevo.toast.file.application.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Makes the optimized copy of a photo that is uploaded instead of the original when original
 * quality is off: JPEG, long side at most MAX_SIDE pixels, in the cache folder. Other files get
 * no copy (null).
 */
public class UriPathResolver {
    static final int MAX_SIDE = 2048;
    static final int JPEG_QUALITY = 85;

    public static String createTempFileFromUri(Uri uri, String fileName) throws IOException {
        if (!isPhoto(fileName)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into bounds and allocates no pixels.
        try (InputStream in = AppApplication.appContext.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = sampling(bounds);
        if (options == null) {
            return null;
        }
        // The stream is opened again because the bounds pass has already consumed the first one.
        try (InputStream in = AppApplication.appContext.getContentResolver().openInputStream(uri)) {
            return writeCopy(BitmapFactory.decodeStream(in, null, options), fileName);
        }
    }

    public static String createTempFileFromPath(String path) throws IOException {
        if (path == null || !isPhoto(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = sampling(bounds);
        return options == null ? null : writeCopy(BitmapFactory.decodeFile(path, options), new File(path).getName());
    }

    private static boolean isPhoto(String name) {
        // A null name counts as not a photo. Locale.US keeps the lowercase conversion independent
        // of the device language.
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    /** Null when the image can't be read or is already small enough. */
    private static BitmapFactory.Options sampling(BitmapFactory.Options bounds) {
        // If decoding fails, outWidth and outHeight stay -1, so longSide is -1 and null is
        // returned.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= MAX_SIDE) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result would still be at least MAX_SIDE.
        // Example: a long side of 5000 stops at 2 and decodes about 2500 pixels; 9000 stops at 4
        // and decodes about 2250.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    private static String writeCopy(Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The sampled image can still be above MAX_SIDE. Example: 2500 by 1875 scaled by 0.8192
        // gives 2048 by 1536.
        if (longSide > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File dir = new File(AppApplication.appContext.getCacheDir(), "upload");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The nanoTime prefix keeps two copies made from the same file name from overwriting each
        // other.
        File copy = new File(dir, System.nanoTime() + "_" + fileName);
        try (OutputStream out = new FileOutputStream(copy)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return copy.getAbsolutePath();
    }
}
