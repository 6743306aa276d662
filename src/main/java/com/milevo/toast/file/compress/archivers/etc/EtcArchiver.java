/*
 * Lists and extracts any archive format that ArchiveStreamFactory can detect from the stream,
 * reading the source through a content URI in one forward pass. listEntries passes the opened
 * stream to collectEntryObjects, which adds base-class parent-directory objects ahead of each
 * entry. extract first calls resolveEntries to get an output directory and a base path, then has
 * extractEntries write the selected entries through the document-file helpers. Both public methods
 * log any failure and rethrow it unchanged.
 */
package com.milevo.toast.file.compress.archivers.etc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.compress.archivers.AbstractArchiver;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.utils.IOUtils;

/**
 * ArchiveStreamFactory 가 인식하는 archive 파일을 처리하기 위한 클래스로 Commons-Compress 라이브러리를 이용한 구현체이다. {@link AbstractArchiver} 를 상속한다.
 */
public class EtcArchiver extends AbstractArchiver implements Archiver {

    @WorkerThread
    @Override
    public List<ArchiveEntryObject> listEntries(final Context context, final String srcPath, final String inPassword) throws Throwable {
        Uri fileUri = FileUriResolver.getFileUri(context, srcPath);
        try {
            // The BufferedInputStream wrapper matters: createArchiveInputStream detects the format
            // by marking and resetting the stream, and it rejects a stream without mark support.
            try (final ArchiveInputStream stream = new ArchiveStreamFactory().createArchiveInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)))) {
                // The stream can be read only once, so each call to listEntries opens the source
                // again.
                return collectEntryObjects(stream);
            }
        } catch (final Throwable e) {
            BaseLog.w("EtcArchiver.findArchiveEntryObjects> ex " + e);
            throw e;
        }
    }

    @WorkerThread
    @Override
    public String extract(final Context context, final String destPath, String srcPath, final List<String> entries, final String inPassword) throws Throwable {
        Uri fileUri = FileUriResolver.getFileUri(context, srcPath);
        // first is the directory that receives output and is compared with destPath to choose the
        // return value; second is the prefix removed from each entry path in extractEntries and
        // may be null.
        Pair<String, String> outPaths = resolveEntries(context, destPath, srcPath, entries, inPassword);
        String destDir = outPaths.first;
        String basePath = outPaths.second;
        try {
            try (
                    final ArchiveInputStream stream = new ArchiveStreamFactory().createArchiveInputStream(
                            new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)))
            ) {
                // destDir is passed as extractEntries' destPath, so every folder, name conflict
                // and output path below is resolved against it.
                final String outPath = extractEntries(context, stream, destDir, entries, basePath);
                // when extracting directly into destPath, return the path of the first extracted entry
                return (destPath.equals(destDir)) ? outPath : destDir;
            }
        } catch (final Throwable e) {
            BaseLog.w("extract> ex " + e);
            throw e;
        }
    }

    /**
     * Walks the entries in stream order and writes those that resolvePath accepts. Only the first
     * accepted entry has its name checked for conflicts, and that entry's path becomes the result.
     * If no entry is accepted, destPath is returned unchanged.
     */
    protected String extractEntries(final Context context, final ArchiveInputStream stream, final String destPath, final List<String> entries, final String basePath) throws Throwable {
        boolean afterResolveConflict = true;
        String outPath = destPath;

        ArchiveEntry entry;
        while ((entry = stream.getNextEntry()) != null) {
            // canReadEntryData is false for entries with unsupported compression or encryption, so
            // those entries are skipped without an error, just like entries whose paths are
            // invalid.
            if (stream.canReadEntryData(entry) && ArchivePathUtils.isValidEntryPath(entry.getName())) {
                String outName = null;
                final boolean isDirectory = entry.isDirectory();
                final String entryPath = entry.getName();
                // The rooted form is used only for the basePath match. The raw entryPath is still
                // used below to take the output file name.
                final String filePath = ArchivePathUtils.getRootedPath(entryPath);

                // Entries outside basePath are skipped. For example, basePath "/docs" and filePath
                // "/docs/a/b.txt" give relativePath "/a/b.txt".
                if (startsWithPath(filePath, basePath)) {
                    // If there is basePath, then removing basePath from the head of filePath
                    final String relativePath = (basePath != null) ? filePath.substring(basePath.length()) : filePath;
                    // A null result means the entry is not selected. An empty string means the
                    // file goes straight into destPath. Any other value is the subfolder that the
                    // entry is written under.
                    final String parentPath = resolvePath(isDirectory, relativePath, entries);

                    if (parentPath != null) {
                        if (!TextUtils.isEmpty(parentPath)) {
                            // A failure here aborts the rest of the extraction with an
                            // IOException, and files already written stay in place.
                            if (!DocumentFileManager.makeFolders(context, destPath, parentPath)) {
                                throw new IOException("failed to create directory ");
                            }
                        }

                        // Plain concatenation with no separator, so an empty parentPath makes
                        // outDir equal destPath.
                        final String outDir = destPath + parentPath;
                        if (!isDirectory) {
                            outName = PathUtils.getFileName(entryPath);
                            // The conflict check looks up the name in destPath, not in outDir.
                            // Later entries keep their archive names.
                            if (afterResolveConflict) {
                                // solve name conflict
                                outName = DocumentFileHelper.findAvailableName(context, destPath, outName);
                            }

                            Uri outUri = DocumentFileManager.makeFile(context, outDir, outName);
                            try (final OutputStream os = new BufferedOutputStream(context.getContentResolver().openOutputStream(outUri, "rw"))) {
                                // The archive stream returns only the current entry's bytes until
                                // getNextEntry is called, so this copies exactly one entry.
                                IOUtils.copy(stream, os);
                            }
                        }

                        // Runs for a directory as well as a file, so the first accepted entry of
                        // either kind fixes the returned path.
                        if (afterResolveConflict) {
                            afterResolveConflict = false;
                            outPath = (isDirectory) ? outDir : PathUtils.joinPath(outDir, outName);
                        }
                    }
                }
            }
        }
        return outPath;
    }

    /**
     * Parents are added before each entry, so any parent objects that addParentDirectories creates
     * come before their children in the returned list. Unreadable entries and entries with invalid
     * paths are left out.
     */
    protected List<ArchiveEntryObject> collectEntryObjects(final ArchiveInputStream stream) throws Throwable {
        final List<ArchiveEntryObject> dest = new ArrayList<>();

        ArchiveEntry entry;
        while ((entry = stream.getNextEntry()) != null) {
            if (stream.canReadEntryData(entry) && ArchivePathUtils.isValidEntryPath(entry.getName())) {
                final String entryPath = ArchivePathUtils.getRootedPath(entry.getName());
                final String parentPath = ArchivePathUtils.getParentPath(entryPath);
                addParentDirectories(parentPath, dest);
                dest.add(ArchiveEntryObject.create(entry, entryPath));
            }
        }
        return dest;
    }

}
