/*
 * Lists and extracts 7z archives with SevenZFile, which reads from a java.io.File rather than a
 * content URI. Both methods first check VersionUtils.isSupportedVersion. Both pass the password as
 * a char array, or null when none is given. Extraction uses the base path from resolveEntries and
 * the resolvePath selection in the same way as EtcArchiver. On failure, an unreadable source file
 * is reported as MountedArchiveNotSupportedException; any other error goes through
 * ArchiveExceptionMapper.
 */
package com.milevo.toast.file.compress.archivers.sevenzip;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.compress.archivers.AbstractArchiver;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.milevo.toast.file.compress.exceptions.ArchiveExceptionMapper;
import com.milevo.toast.file.compress.exceptions.MountedArchiveNotSupportedException;
import com.milevo.toast.file.compress.exceptions.NotSupportedVersionException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * 7 zip 파일을 처리하기 위한 클래스로 Commons-Compress 라이브러리를 이용한 구현체이다. {@link AbstractArchiver} 를 구현
 */
public class SevenZipArchiver extends AbstractArchiver implements Archiver {

    @Override
    public List<ArchiveEntryObject> listEntries(final Context context, final String srcPath, final String inPassword) throws Throwable {
        if (!VersionUtils.isSupportedVersion()) {
            throw new NotSupportedVersionException(srcPath);
        }
        final File srcFile = new File(srcPath);
        // A null password opens the archive without decryption, so an encrypted archive fails here
        // or while reading and reaches the catch block.
        try (final SevenZFile sevenZFile = new SevenZFile(srcFile, (inPassword != null) ? inPassword.toCharArray() : null)) {
            List<ArchiveEntryObject> objects = new ArrayList<>();
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                // An invalid entry is skipped before addParentDirectories runs, so it adds no
                // parent objects either.
                if (!ArchivePathUtils.isValidEntryPath(entry.getName())) {
                    continue;
                }
                final String entryPath = ArchivePathUtils.getRootedPath(entry.getName());
                final String parentPath = ArchivePathUtils.getParentPath(entryPath);
                addParentDirectories(parentPath, objects);

                // -1 stays as the marker when the entry has neither a modification date nor a
                // creation date.
                long lastModifiedDate = -1;

                // The modification date is preferred, and the creation date is the fallback.
                if (entry.getHasLastModifiedDate()) {
                    lastModifiedDate = entry.getLastModifiedDate().getTime();
                } else if (entry.getHasCreationDate()) {
                    lastModifiedDate = entry.getCreationDate().getTime();
                }
                objects.add(
                        ArchiveEntryObject.create(entry.isDirectory(), entryPath, entry.getSize(), lastModifiedDate));
            }
            return objects;
        } catch (final Throwable e) {
            // canRead is checked only after a failure. If the path cannot be read as a plain file,
            // the cause is dropped and MountedArchiveNotSupportedException is thrown instead.
            throw (!srcFile.canRead()) ?
                    new MountedArchiveNotSupportedException(srcPath) :
                    ArchiveExceptionMapper.mapException(e, srcPath);
        }
    }

    @WorkerThread
    @Override
    public String extract(final Context context, String destPath, final String srcPath, final List<String> entries, final String inPassword) throws Throwable {
        if (!VersionUtils.isSupportedVersion()) {
            throw new NotSupportedVersionException(srcPath);
        }
        // The paths are resolved before the archive is opened, so a failure in resolveEntries is
        // not passed through the exception mapping below.
        Pair<String, String> outPaths = resolveEntries(context, destPath, srcPath, entries, inPassword);
        String destDir = outPaths.first;
        String basePath = outPaths.second;

        final File srcFile = new File(srcPath);
        try (final SevenZFile sevenZFile = new SevenZFile(srcFile, (inPassword != null) ? inPassword.toCharArray() : null)) {
            // The flag stays true until the first entry accepted by resolvePath is processed,
            // whether that entry is a file or a directory.
            boolean afterResolveConflict = true;
            String outPath = destDir;
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                if (!ArchivePathUtils.isValidEntryPath(entry.getName())) {
                    continue;
                }
                final String entryPath = entry.getName();
                final String filePath = ArchivePathUtils.getRootedPath(entry.getName());
                final boolean isDirectory = entry.isDirectory();

                String outName = null;
                if (startsWithPath(filePath, basePath)) {
                    // With a null basePath, the whole rooted path is used. For example, "/a/b.txt"
                    // stays "/a/b.txt" and is then passed to resolvePath.
                    final String relativePath = (basePath != null) ? filePath.substring(basePath.length()) : filePath;
                    final String parentPath = resolvePath(isDirectory, relativePath, entries);

                    if (parentPath != null) {
                        if (!TextUtils.isEmpty(parentPath)) {
                            if (!DocumentFileManager.makeFolders(context, destDir, parentPath)) {
                                throw new IOException("failed to create directory ");
                            }
                        }
                        // Plain concatenation with no separator, so an empty parentPath writes the
                        // entry directly into destDir.
                        final String outDir = destDir + parentPath;
                        if (!isDirectory) {
                            outName = PathUtils.getFileName(entryPath);
                            if (afterResolveConflict) {
                                // Only the first written file is renamed on conflict, and the
                                // lookup is made in destDir even when outDir is a subfolder.
                                outName = DocumentFileHelper.findAvailableName(context, destDir, outName);
                            }

                            Uri outUri = DocumentFileManager.makeFile(context, outDir, outName);
                            try (final OutputStream os = new BufferedOutputStream(context.getContentResolver().openOutputStream(outUri, "rw"))) {
                                final byte[] buf = new byte[8192];
                                int len;
                                // SevenZFile.read returns bytes of the entry most recently
                                // returned by getNextEntry and gives -1 at that entry's end, so
                                // this loop copies exactly one entry.
                                while ((len = sevenZFile.read(buf)) != -1) {
                                    os.write(buf, 0, len);
                                }
                            }
                        }

                        if (afterResolveConflict) {
                            afterResolveConflict = false;
                            // For a file, outPath becomes outDir joined with the possibly renamed
                            // outName; for a directory, it is outDir itself.
                            outPath = (isDirectory) ? outDir : PathUtils.joinPath(outDir, outName);
                        }
                    }
                }
            }
            // when extracting directly into destPath, return the path of the first extracted entry
            return (destPath.equals(destDir)) ? outPath : destDir;
        } catch (final Throwable e) {
            throw (!srcFile.canRead()) ?
                    new MountedArchiveNotSupportedException(srcPath) :
                    ArchiveExceptionMapper.mapException(e, srcPath);
        }
    }
}
