/*
 * Treats a gzip file as an archive with exactly one entry. Listing reports one entry, named from
 * the gzip header or, when the header has no name, from the source file's name. Extracting
 * decompresses the stream into one new file in destPath and returns that file's path.
 */
package com.milevo.toast.file.compress.archivers.gzip;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Implements Archiver directly without AbstractArchiver, so it adds no parent-directory objects
 * and does not call resolveEntries.
 */
public class GzipArchiver implements Archiver {

    @WorkerThread
    @Override
    public List<ArchiveEntryObject> listEntries(final Context context, final String srcPath, final String inPassword) throws Throwable {
        Uri fileUri = FileUriResolver.getFileUri(context, srcPath);
        try {
            try (final GzipCompressorInputStream stream = new GzipCompressorInputStream(
                    new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)))) {
                // The header is parsed when the stream is constructed, so its name and
                // modification time are available before any data is read.
                final GzipParameters meta = stream.getMetaData();

                String fileName;
                if (meta.getFilename() == null) {
                    // if there is no filename in gzip data, refer to gzip file name
                    fileName = PathUtils.getDefaultName(srcPath);
                } else {
                    fileName = meta.getFilename();
                }

                // Unlike extract, listing uses the header name as stored, without validating it or
                // reducing it to a file name.
                final String entryPath = ArchivePathUtils.getRootedPath(fileName);
                final ArchiveEntryObject entryObject = new ArchiveEntryObject();
                entryObject.setPath(entryPath);
                entryObject.setName(fileName);
                entryObject.setLastModified(meta.getModificationTime());
                // Gzip stores the uncompressed size only in the trailer, after the data, so a
                // forward-reading stream cannot know it in advance.
                entryObject.setLength(0); // can't read length

                return Collections.singletonList(entryObject);
            }

        } catch (final Throwable e) {
            BaseLog.w("GZipArchiver.findArchiveEntryObjects> ex " + e);
            throw e;
        }
    }

    @WorkerThread
    @Override
    public String extract(final Context context, final String destPath, String srcPath, final List<String> entries, final String inPassword) throws Throwable {
        Uri fileUri = FileUriResolver.getFileUri(context, srcPath);
        try {
            try (final GzipCompressorInputStream stream = new GzipCompressorInputStream(
                    new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)))) {
                final GzipParameters meta = stream.getMetaData();
                String entryName = meta.getFilename();
                // A valid header name is reduced to its last path component, so the output file is
                // always created directly in destPath.
                if (entryName != null && ArchivePathUtils.isValidEntryPath(entryName)) {
                    entryName = PathUtils.getFileName(entryName);
                } else {
                    entryName = null;
                }
                // This covers a missing or invalid header name, and also a name whose last
                // component is empty.
                if (TextUtils.isEmpty(entryName)) {
                    // if there is no usable filename in archive data, refer to archive file name
                    entryName = PathUtils.getDefaultName(srcPath);
                }

                // A name that already exists in destPath is replaced with an available one, so no
                // existing file is overwritten.
                String outEntryName = DocumentFileHelper.findAvailableName(context, destPath, entryName);
                final Uri outUri = DocumentFileManager.makeFile(context, new File(destPath), outEntryName);
                try (final OutputStream os = new BufferedOutputStream(context.getContentResolver().openOutputStream(outUri, "rw"))) {
                    // By default GzipCompressorInputStream stops at the end of the first gzip
                    // member, so later concatenated members are not written out.
                    IOUtils.copy(stream, os);
                }
                return PathUtils.joinPath(destPath, outEntryName);
            }
        } catch (final Throwable e) {
            BaseLog.w("GZipArchiver.extract> ex " + e);
            throw e;
        }
    }
}
