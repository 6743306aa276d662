/*
 * Decodes, sizes, scales and rotates bitmaps taken from file paths, content URIs and EXIF data.
 * decodeSampledBitmap reads only the image bounds first, then picks a power-of-two sample size
 * with calculateInSampleSize before the real decode. loadBitmapFromUri loads through MediaStore
 * and rotates the result by the EXIF angle read from the same URI. getRotationDegrees and
 * rotateBitmapByExif turn EXIF orientation codes into degrees, and rotateBitmap applies the turn
 * with a Matrix.
 */
package com.milevo.toast.file.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Starting from sampleSize, the method doubles the factor while both half-dimensions divided
     * by it still reach the request. Example: a 4000x3000 image with a 1000x750 request and a
     * start of 1 gives halves of 2000x1500. The factor 1 passes and 2 passes (1000>=1000,
     * 750>=750), but 4 fails, so the result is 4. An image no larger than the request returns
     * sampleSize unchanged.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int sampleSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = sampleSize;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight without allocating pixels.
        // inJustDecodeBounds must be reset before the second decodeFile, or no bitmap comes back.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, 1);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Point getImageSize(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * A null uri returns null. Otherwise the full bitmap is loaded and rotated when the EXIF angle
     * is positive. Load exceptions propagate to the caller.
     */
    @Nullable
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) throws Exception {
        if (uri == null) {
            return null;
        }

        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

        final int exifOrientation = getExifOrientation(context, uri);
        return exifOrientation > 0 ? rotateBitmap(bitmap, exifOrientation) : bitmap;
    }
    
    public static Bitmap decodeUriFileDescriptor(Context context, Uri uri) throws Exception {
        // Try-with-resources closes the read-only descriptor after decoding, and a failed open
        // throws to the caller.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        }
    }
    
    /**
     * The InputStream constructor of ExifInterface needs API 24, so older versions get 0. Any
     * failure also gives 0, and the stream is closed in every case.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static int getExifOrientation(Context context, Uri uri) {
        if (!VersionUtils.isNougatOrAbove()) {
            return 0;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            final ExifInterface exif = new ExifInterface(inputStream);
            return getRotationDegrees(exif);
        } catch (Exception exception) {
            // do nothing
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return 0;
    }

    /**
     * Only the three pure rotation codes map to degrees. A missing tag defaults to
     * ORIENTATION_NORMAL, and flipped or transposed codes also give 0.
     */
    public static int getRotationDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        case ExifInterface.ORIENTATION_ROTATE_90:   return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:  return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:  return 270;
        default:                                    return 0;
        } 
    }

    /**
     * Returns the raw EXIF orientation code, not degrees. An unreadable file gives 0.
     */
    public static int getExifOrientationFromPath(String imagePath) {
        int exifOrientation = 0;

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // Nothing to do
        }

        return exifOrientation;
    }

    /**
     * Scales so that the shorter side equals targetLen and the other side keeps the aspect ratio.
     * Example: a 300x600 source with targetLen 150 gives a width of 150 and a height of
     * 600*150/300 = 300. The product is computed in int before the float cast.
     */
    public static Bitmap scaleBitmap(Bitmap source, int targetLen) {
        if (source == null) return null;

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int newWidth = targetLen;
        int newHeight = targetLen;

        if(sourceWidth <= sourceHeight) {
            newHeight = (int) ((float) (sourceHeight * newWidth) / sourceWidth);
        } else {
            newWidth = (int) ((float) (sourceWidth * newHeight) / sourceHeight);
        }

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        // Rotating by 90 or 270 degrees swaps width and height in the resulting bitmap.
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmapByExif(Bitmap source, String imagePath){
        Bitmap rotateBitmap = null;

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateBitmap = rotateBitmap(source, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateBitmap = rotateBitmap(source, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateBitmap = rotateBitmap(source, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the source itself when the tag is absent, is not a pure rotation, or the file
        // cannot be read.
        return (rotateBitmap != null) ? rotateBitmap : source;
    }
}
