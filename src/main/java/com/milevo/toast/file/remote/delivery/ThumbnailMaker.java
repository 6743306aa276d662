/*
 * Builds a thumbnail bitmap for a local image, video or audio file and writes it as a JPEG into
 * the remote thumbnail directory. fetchThumbnailImageFile picks the target file, calls
 * createThumbnail with a 300-pixel limit, compresses the bitmap and returns the file's absolute
 * path. When nothing was written it deletes the file and returns null. createThumbnail chooses a
 * source by file access and MIME type, then scales any result larger than the limit.
 */
package com.milevo.toast.file.remote.delivery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.BitmapUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okio.BufferedSink;
import okio.Okio;

public class ThumbnailMaker {
    /**
     * Returns the absolute path of the written JPEG, or null when the thumbnail directory is
     * missing, no bitmap could be made or any step throws; exceptions and OutOfMemoryError are
     * logged, never rethrown.
     */
    static String fetchThumbnailImageFile(Context context, String localPath) {
        File thumbFile = null;
        BufferedSink thumbSink = null;
        File thumbFileDir = UpDownloadConfig.getRemoteThumbDir();
        if (null == thumbFileDir) {
            return null;
        }
        String fileSavedFullPath = null;

        Bitmap thumbnail = null;
        ByteArrayOutputStream outStream = null;

        try {
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            int quality = 100;

            String fileName = PathUtils.makeFileName(localPath) + ".jpg";
            thumbFile = new File(thumbFileDir, fileName);

            // The empty file is created before the bitmap exists; the finally block deletes it
            // whenever fileSavedFullPath is still null.
            thumbFile.createNewFile();
            outStream = new ByteArrayOutputStream();
            thumbnail = ThumbnailMaker.createThumbnail(context, localPath, 300);

            if (null != thumbnail) {
                // The bitmap is compressed into memory at full JPEG quality and only then written
                // out, so the path is set only after the write call returns.
                thumbnail.compress(compressFormat, quality, outStream);
                thumbSink = Okio.buffer(Okio.sink(thumbFile));
                thumbSink.write(outStream.toByteArray());
                fileSavedFullPath = thumbFile.getAbsolutePath();
            }

        } catch (OutOfMemoryError oom) {
            BaseLog.d("OutOfMemoryError> fetchThumbnailImageFileForRemote: " + oom);
        } catch (Exception e) {
            BaseLog.d("Exception: " + e);
        } finally {
            if (null == fileSavedFullPath) {
                if (null != thumbFile) {
                    thumbFile.delete();
                }
            }
            // The bitmap is recycled here because the caller only receives the file path, never
            // the bitmap.
            if (null != thumbnail) {
                if (!thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
            }
            IoUtils.closeQuietly(outStream);
            IoUtils.closeQuietly(thumbSink);
        }

        return fileSavedFullPath;
    }

    /**
     * Returns a bitmap no larger than maxSize on either side, or null when the MIME type is
     * unknown or no source yields a bitmap; a readable file that is not image, video or audio also
     * gives null.
     */
    public static Bitmap createThumbnail(Context context, String imagePath, int maxSize) {
        String contentType = PathUtils.getMimeType(imagePath);
        if (null == contentType) {
            return null;
        }

        Bitmap thumbnail = null;
        
        // A path that cannot be read as a plain File goes to DocumentFileManager whatever its
        // type, so the MIME branches below apply only to directly readable files.
        if (!new File(imagePath).canRead()) {
            thumbnail = DocumentFileManager.getThumbnail(context, imagePath);

        } else if (contentType.contains("image")) {
            Bitmap thumbnailForLargeOne = MediaUtil.getImageThumbnail(context, imagePath);

            // -1 marks a missing stored thumbnail so the size test falls back to decoding; with
            // maxSize 300, a stored 256x192 thumbnail also fails the test and the image is decoded
            // again from the file.
            int widthForThumbnailForLarge = thumbnailForLargeOne != null ? thumbnailForLargeOne.getWidth() : -1;
            int heightForThumbnailForLarge = thumbnailForLargeOne != null ? thumbnailForLargeOne.getHeight() : -1;

            // decode from the file when the stored thumbnail is missing or too small
            if (thumbnailForLargeOne == null || widthForThumbnailForLarge < maxSize || heightForThumbnailForLarge < maxSize) {
                thumbnailForLargeOne = BitmapUtils.decodeSampledBitmap(imagePath, maxSize, maxSize);
            }
            // EXIF rotation is applied whichever of the two sources produced the bitmap.
            thumbnailForLargeOne = BitmapUtils.rotateBitmapByExif(thumbnailForLargeOne, imagePath);
             
            thumbnail = thumbnailForLargeOne;

        } else if (contentType.contains("video")) {
            // Video frames come from the platform at MINI_KIND size and are reduced only by the
            // final scaling step.
            thumbnail = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Images.Thumbnails.MINI_KIND);

        } else if (contentType.contains("audio")) {
            // For audio, an art file found by MediaUtil is tried first; the embedded picture is
            // used when that path is null or fails to decode.
            String localPathArt = MediaUtil.getThumbnailPath(context, imagePath);
            if (localPathArt != null) {
                thumbnail = BitmapUtils.decodeSampledBitmap(localPathArt, maxSize, maxSize);
            }

            if (null == thumbnail) {
                // get embedded thumbnail
                thumbnail = MediaUtil.getEmbeddedThumbnail(context, imagePath);
            }
        }

        // Example: a 640x480 result with maxSize 300 exceeds the limit and goes to scaleBitmap,
        // while a 300x200 one is returned unchanged.
        if (thumbnail != null && (thumbnail.getWidth() > maxSize || thumbnail.getHeight() > maxSize)) {
            thumbnail = BitmapUtils.scaleBitmap(thumbnail, maxSize);
        }

        return thumbnail;
    }
}
