/*
 * Builds a zip archive through the content resolver from a list of selected paths. compress
 * creates the target document, wraps its output stream in a commons-compress zip stream and calls
 * addEntry for each path; addEntry recurses depth-first, so each directory entry is written before
 * the entries beneath it.
 */
package com.milevo.toast.file.compress.archive.zip;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.WorkerThread;
import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.compress.archive.Compressor;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.utils.IOUtils;

public class ZipCompressor implements Compressor {
    /**
     * Entry values come from the document rather than a real file; directory names always end in
     * "/", which zip uses to mark a folder.
     */
    private ZipArchiveEntry createEntry(boolean isDir, String name, long size, long lastModified) {
        return new ZipArchiveEntry() {
            @Override
            public String getName() {
                if (isDir) {
                    if (!name.endsWith("/")) {
                        return name + "/";
                    }
                }
                return name;
            }

            @Override
            public long getSize() {
                return size;
            }

            @Override
            public Date getLastModifiedDate() {
                return new Date(lastModified);
            }

            @Override
            public boolean isDirectory() {
                return isDir;
            }
        };
    }


    @Override
    @WorkerThread
    public void compress(Context context, String targetDir, String archiveName,
                         List<String> files, char[] password
    ) throws Throwable {

        // The archive document is created first; the output stream is then opened on the returned
        // Uri.
        Uri uri = DocumentFileManager.makeFile(context, new File(targetDir), archiveName);

        try (ArchiveOutputStream streamOut = new ArchiveStreamFactory().createArchiveOutputStream(
                "zip", new BufferedOutputStream(context.getContentResolver().openOutputStream(uri, "rw")))) {
            // Each selected path's base is its folder part with its slash. Entry names are then taken
            // relative to it, e.g. base "/a/" turns "/a/b/c.txt" into "b/c.txt".
            for (String file : files) {
                addEntry(context, streamOut, file, PathUtils.trimTrailingSlash(file) + "/");
            }

            // finish writes the zip central directory; the stream is then closed by
            // try-with-resources.
            streamOut.finish();
        } catch (Throwable t) {
            // Failures are logged and rethrown so the caller still sees the original error.
            BaseLog.w("compress: " + t);
            throw t;
        }


    }

    /**
     * The name stored in the zip is the entry path with base removed; base is shared unchanged
     * through the recursion so nested names stay relative to the same root.
     */
    public void addEntry(Context context, ArchiveOutputStream streamOut,
                         String entry, String base) throws Throwable {

        final DocumentFile doc = DocumentFileHelper.getDocumentFile(context, entry);
        final boolean isDir = doc.isDirectory();
        String name = entry.replace(base, "");

        name = isDir && !name.endsWith("/") ? name + "/" : name;
        // Directories carry size -1 since they have no content.
        final ZipArchiveEntry archiveEntry = createEntry(isDir, name, isDir ? -1 : doc.length(), doc.lastModified());
        // Each entry must be opened, have its bytes written, and be closed before the next one
        // starts, so children are added only after closeArchiveEntry.
        streamOut.putArchiveEntry(archiveEntry);
        if (!isDir) {
            final Uri uri = FileUriResolver.getFileUri(context, entry);
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                IOUtils.copy(is, streamOut);
            } catch (Throwable t) {
                throw t;
            }
        }
        streamOut.closeArchiveEntry();

        if (isDir) {
            // Children are listed through the document helper and joined onto the parent path,
            // then added with the same base.
            for (DocumentFile fsFile : DocumentFileHelper.listFiles(context, entry, false)) {
                final String newEntry = PathUtils.joinPath(entry, fsFile.getName());
                addEntry(context, streamOut, newEntry, base);
            }
        }
    }
}
