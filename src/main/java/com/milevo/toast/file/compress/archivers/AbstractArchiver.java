/*
 * Shared path logic for archivers that extract all or part of an archive. resolveEntries decides
 * whether extraction needs a new output folder and which directory prefix to strip, and may
 * rewrite the first selection; resolvePath then maps each archive path to its output-relative
 * path. addParentDirectories fills in folder entries that an archive's listing omits.
 */
package com.milevo.toast.file.compress.archivers;

import android.content.Context;

import androidx.core.util.Pair;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractArchiver implements Archiver {

    /**
     * The root "/" always counts as present, which ends the upward walk in addParentDirectories.
     */
    private boolean containsPath(String path, List<ArchiveEntryObject> entries) {
        return "/".equals(path)
                || Iterables.any(entries, e -> path.equals(e.getPath()));
    }

    /**
     * Adds directory entries for the path and its parents that are not yet in the list.
     */
    protected void addParentDirectories(String path, List<ArchiveEntryObject> entries) {
        if (containsPath(path, entries)) {
            return;
        }

        // Missing ancestors are collected from the path upward, then reversed so the topmost
        // missing one is added first and each folder precedes its children.
        final List<ArchiveEntryObject> temp = new ArrayList<>();
        do {
            temp.add(ArchiveEntryObject.create(true, path, -1, -1));
            path = ArchivePathUtils.getParentPath(path);
        } while (!containsPath(path, entries));

        Collections.reverse(temp);
        entries.addAll(temp);
    }

    protected boolean startsWithPath(String path, String parent) {
        // A null parent matches every path; otherwise parent must be a leading substring of path.
        return parent == null || (path.length() >= parent.length()
                && parent.equals(path.substring(0, parent.length())));
    }

    protected Pair<String, String> resolveEntries(Context context,
                                                  String outputDir,
                                                  String filePath,
                                                  List<String> fileNames,
                                                  String password
    ) throws Throwable {
        // fileNames is the caller's selection; "/" as its first item means the whole archive is
        // extracted.
        final List<ArchiveEntryObject> entries = listEntries(context, filePath, password);

        final String topPath = fileNames.get(0);
        final boolean rootChildExtraction = topPath.equals("/");
        // Whole-archive extraction gets its own folder only when more than one entry sits at the
        // top level.
        boolean createFolder = rootChildExtraction &&
                Collections2.filter(entries, e -> ArchivePathUtils.countPathSegments(e.getPath()) == 1).size() > 1;

        final String extractingDirPath;

        if (!createFolder && fileNames.size() == 1) {

            // With one selection the matching entry is looked up; Iterables.find throws if no
            // entry path equals it.
            final ArchiveEntryObject extractingDir = rootChildExtraction ? entries.get(0)
                    : Iterables.find(entries, e -> e.getPath().equals(topPath));
            extractingDirPath = extractingDir.isDirectory() ? extractingDir.getPath() : null;

        } else {
            extractingDirPath = null;
        }

        createFolder = createFolder || fileNames.size() > 1 || extractingDirPath != null;
        if (extractingDirPath != null) {
            // The caller's list is changed here: the selected directory prefix is cut from the
            // first selection, leaving "/" when they are equal, e.g. "docs/a/" selected as
            // "docs/a/" becomes "/".
            fileNames.set(0, topPath.length() > extractingDirPath.length() ?
                    topPath.substring(extractingDirPath.length()) : "/");
        }

        String returnOutputDir = outputDir;
        if (createFolder) {
            // The folder is named after the selected directory, or else the archive's base name,
            // adjusted by findAvailableName to avoid a clash.
            final String folderName = DocumentFileHelper.findAvailableName(context, outputDir,
                    extractingDirPath != null ? PathUtils.getFileName(extractingDirPath)
                            : PathUtils.getBaseName(filePath));
            if (!DocumentFileManager.makeFolder(context, outputDir, folderName)) {
                // A null result signals that the output folder could not be created.
                return null;
            } else {
                returnOutputDir = PathUtils.joinPath(outputDir, folderName);
            }
        }

        return new Pair(returnOutputDir, extractingDirPath);
    }

    /**
     * Returns null for paths outside every selection, so callers can skip them.
     */
    protected String resolvePath(boolean isDirectory,
                                 String path,
                                 List<String> fileNames
    ) {
        final String topPath = fileNames.get(0);

        if (topPath.equals("/")) {
            return isDirectory ? path : PathUtils.trimTrailingSlash(path);
        }

        String extractingPath = Iterables.find(fileNames, p -> p != null
                        && path.length() >= p.length() && p.equals(path.substring(0, p.length())),
                null);
        if (extractingPath == null) {
            // Not in extraction
            return null;
        }

        if (fileNames.size() == 1) {
            // With one selection the prefix is stripped whole, e.g. "docs/a/x.txt" under "docs/a/"
            // becomes "x.txt", and the selected folder itself becomes "".
            return isDirectory ? path.substring(extractingPath.length())
                    : PathUtils.trimTrailingSlash(path.substring(extractingPath.length()));
        } else {
            // With several selections each is cut to its folder part first, so the selected items
            // keep their own names under the output folder.
            extractingPath = PathUtils.trimTrailingSlash(extractingPath);
        }
        return isDirectory ? path.substring(extractingPath.length())
                : PathUtils.trimTrailingSlash(path.substring(extractingPath.length()));
    }
}
