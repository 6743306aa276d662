/*
 * Lists and extracts the entries of gzip-compressed tar archives by opening the archive's URI and
 * stacking a buffered stream, a gzip decompressor and a tar reader on top of it. Turning entries
 * into objects and writing files are left to collectEntryObjects and extractEntries from
 * EtcArchiver; this class builds the stream chain and chooses which path to return. Each public
 * method opens its own stream, so listing and extracting each read the archive from the start.
 * Failures are logged and rethrown unchanged, without going through ArchiveExceptionMapper.
 */
package com.milevo.toast.file.compress.archivers.k;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.etc.EtcArchiver;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.BufferedInputStream;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class TarGzipArchiver extends EtcArchiver implements Archiver {

    @WorkerThread
    @Override
    public List<ArchiveEntryObject> listEntries(final Context context, final String archiveFilePath, final String password) throws Throwable {
        // The path is resolved to a URI because the stream is opened through the ContentResolver,
        // not the file system.
        final Uri archiveUri = FileUriResolver.getFileUri(context, archiveFilePath);

        // The try-with-resources closes the tar stream, and with it the streams it wraps, even
        // when collectEntryObjects throws.
        try (final TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new GzipCompressorInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(archiveUri))))) {
            return collectEntryObjects(tarInputStream);
        } catch (Throwable throwable) {
            BaseLog.w("TarGZipArchiver.findArchiveEntryObjects> ex: " + throwable);
            throw throwable;
        }
    }

    @WorkerThread
    @Override
    public String extract(final Context context, final String sourcePath, final String archiveFilePath, final List<String> selectedObjects, final String password) throws Throwable {
        final Uri archiveUri = FileUriResolver.getFileUri(context, archiveFilePath);
        // resolveEntries runs before the archive is opened: first is the destination path, and
        // second is the root directory inside the archive that is passed to extractEntries.
        final Pair<String, String> resolved = resolveEntries(context, sourcePath, archiveFilePath, selectedObjects, password);
        final String resolvedSourcePath = resolved.first;
        final String resolvedRootDirectory = resolved.second;

        try (final TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new GzipCompressorInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(archiveUri))))) {
            final String resultPath = extractEntries(context, tarInputStream, resolvedSourcePath, selectedObjects, resolvedRootDirectory);

            // When user extract directly to save path without creation of new directory.
            if (sourcePath.equals(resolvedSourcePath)) {
                // Nothing new was created at the destination level, so the caller gets the path
                // that extractEntries reports.
                return resultPath;
            }

            // The destination differs from the requested path, so the resolved destination is
            // returned instead of the entry path.
            return resolvedSourcePath;
        } catch (Throwable throwable) {
            BaseLog.w("TarGZipArchiver.extract> ex: " + throwable);
            throw throwable;
        }
    }
}
