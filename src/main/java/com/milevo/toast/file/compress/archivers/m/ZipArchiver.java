/*
 * Lists and extracts zip archives by reading them once, as a stream through the ContentResolver,
 * with Commons Compress. Both passes skip entries whose data the library cannot read and entries
 * whose names fail ArchivePathUtils.isValidEntryPath. Each kept name is rooted with a leading
 * slash before it is compared or stored. Extraction first calls resolveEntries for the destination
 * and the archive root, then writes only the selected entries under that destination. Errors in
 * either method go through ArchiveExceptionMapper, which turns encryption and checksum failures
 * into the package's password exceptions.
 */
package com.milevo.toast.file.compress.archivers.m;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.compress.archivers.AbstractArchiver;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.milevo.toast.file.compress.exceptions.ArchiveExceptionMapper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class ZipArchiver extends AbstractArchiver implements Archiver {

    @WorkerThread
    @Override
    public List<ArchiveEntryObject> listEntries(final Context context, final String archiveFilePath, final String password) throws Throwable {
        final Uri archiveUri = FileUriResolver.getFileUri(context, archiveFilePath);
        final List<ArchiveEntryObject> entries = new ArrayList<>();

        try (final ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(archiveUri)))) {
            // The input is a forward-only stream, so entries are read one by one until
            // getNextZipEntry returns null.
            while (true) {
                final ZipArchiveEntry zipArchiveEntry = zipInputStream.getNextZipEntry();

                if (zipArchiveEntry == null) {
                    break;
                }

                // Skips entries the stream cannot decode, so they are neither listed nor
                // extracted.
                if (!zipInputStream.canReadEntryData(zipArchiveEntry)) {
                    continue;
                }

                if (!ArchivePathUtils.isValidEntryPath(zipArchiveEntry.getName())) {
                    continue;
                }

                final String objectPath = ArchivePathUtils.getRootedPath(zipArchiveEntry.getName());
                final String parentDirectoryPath = ArchivePathUtils.getParentPath(objectPath);

                // The parent path goes to addParentDirectories before the entry itself is
                // appended.
                addParentDirectories(parentDirectoryPath, entries);

                final long size;
                // A streamed entry can report SIZE_UNKNOWN before its data is read, so the
                // compressed size stands in for the size.
                if (zipArchiveEntry.getSize() != ZipArchiveEntry.SIZE_UNKNOWN) {
                    size = zipArchiveEntry.getSize();
                } else {
                    size = zipArchiveEntry.getCompressedSize();
                }

                // A value of -1 remains when neither a FileTime nor a Date is available.
                long lastModifiedDate = -1L;
                if (VersionUtils.supportsFileTime() && zipArchiveEntry.getLastModifiedTime() != null) {
                    lastModifiedDate = zipArchiveEntry.getLastModifiedTime().toMillis();
                } else if (zipArchiveEntry.getLastModifiedDate() != null) {
                    lastModifiedDate = zipArchiveEntry.getLastModifiedDate().getTime();
                }

                entries.add(ArchiveEntryObject.create(zipArchiveEntry.isDirectory(), objectPath, size, lastModifiedDate));
            }

            return entries;
        } catch (Throwable throwable) {
            BaseLog.w("ZipArchiver.findArchiveEntryObjects> ex " + throwable);

            // The mapped exception may be a password exception or the original throwable, logged.
            throw ArchiveExceptionMapper.mapException(throwable, archiveFilePath);
        }
    }

    @WorkerThread
    @Override
    public String extract(final Context context, final String sourcePath, final String archiveFilePath, final List<String> selectedObjects, final String password) throws Throwable {
        final Uri archiveUri = FileUriResolver.getFileUri(context, archiveFilePath);
        // The destination and the archive root are resolved before the stream is opened and are
        // used by extractEntries to filter entries and place them.
        final Pair<String, String> resolved = resolveEntries(context, sourcePath, archiveFilePath, selectedObjects, password);
        final String resolvedSourcePath = resolved.first;
        final String resolvedRootDirectory = resolved.second;

        try (final ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(archiveUri)))) {
            final String resultPath = extractEntries(context, zipInputStream, resolvedSourcePath, selectedObjects, resolvedRootDirectory);

            // When user extract directly to save path without creation of new directory.
            if (sourcePath.equals(resolvedSourcePath)) {
                // Nothing new was created at the destination level, so the path of the first
                // extracted item is returned.
                return resultPath;
            }

            return resolvedSourcePath;
        } catch (Throwable throwable) {
            BaseLog.w("ZipArchiver.extract> ex " + throwable);

            throw ArchiveExceptionMapper.mapException(throwable, archiveFilePath);
        }
    }

    protected String extractEntries(Context context, ZipArchiveInputStream archiveInputStream, String resolvedSourcePath, List<String> selectedObjects, String resolvedRootDirectory) throws Throwable {
        // Starts as the destination and is replaced by the first extracted item's path; if nothing
        // is extracted, the destination itself is returned.
        String sourcePath = resolvedSourcePath;
        // 추출하는 동안 폴더 생성 처리 필요
        ZipArchiveEntry zipArchiveEntry;
        // Marks the first entry that gets past all the filters, whether it is a file or a
        // directory.
        boolean isFirstFile = true;
        while ((zipArchiveEntry = archiveInputStream.getNextZipEntry()) != null) {
            if (!archiveInputStream.canReadEntryData(zipArchiveEntry)) {
                continue;
            }

            if (!ArchivePathUtils.isValidEntryPath(zipArchiveEntry.getName())) {
                continue;
            }

            boolean isDirectory = zipArchiveEntry.isDirectory();
            final String entryName = zipArchiveEntry.getName();
            final String itemPath = ArchivePathUtils.getRootedPath(entryName);

            // 선택 항목과 무관한 항목들은 skip
            if (!startsWithPath(itemPath, resolvedRootDirectory)) {
                continue;
            }

            // extract할 상대 위치 결정
            final String relativePathInArchive;
            if (resolvedRootDirectory != null) {
                // Strips the root prefix by length: root "/docs" and item "/docs/a/b.txt" give
                // "/a/b.txt".
                relativePathInArchive = itemPath.substring(resolvedRootDirectory.length());
            } else {
                relativePathInArchive = itemPath;
            }

            // 선택된 실제 대상인지 판별
            final String relativeSourcePath = resolvePath(isDirectory, relativePathInArchive, selectedObjects);
            if (relativeSourcePath == null) {
                continue;
            }

            if (!TextUtils.isEmpty(relativeSourcePath)) {
                // Folders are created under the destination before the file, because makeFile
                // needs the folder at absoluteFilePath to exist.
                if (!DocumentFileManager.makeFolders(context, resolvedSourcePath, relativeSourcePath)) {
                    throw new IOException("failed to create directory ");
                }
            }

            final String absoluteFilePath = resolvedSourcePath + relativeSourcePath;

            // extract할 파일을 만듦
            String savedFileName = null;
            if (!isDirectory) {
                savedFileName = PathUtils.getFileName(entryName);
                // Only the first file is renamed to avoid a clash in the destination folder; if
                // the first kept entry is a directory, no file goes through findAvailableName.
                if (isFirstFile) {
                    savedFileName = DocumentFileHelper.findAvailableName(context, resolvedSourcePath, savedFileName);
                }

                final Uri uri = DocumentFileManager.makeFile(context, absoluteFilePath, savedFileName);

                try (OutputStream outputStream = new BufferedOutputStream(context.getContentResolver().openOutputStream(uri, "rw"))) {
                    // The zip stream yields only the current entry's bytes until the next
                    // getNextZipEntry call, so this copies exactly one file.
                    IOUtils.copy(archiveInputStream, outputStream);
                }
            }

            if (isFirstFile) {
                // A file's result joins its folder and saved name, while a directory's result is
                // its folder path.
                sourcePath = !isDirectory ? PathUtils.joinPath(absoluteFilePath, savedFileName) : absoluteFilePath;
            }

            isFirstFile = false;
        }

        return sourcePath;
    }
}
