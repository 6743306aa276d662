/*
 * Contract for an archive reader: listing an archive's entries and extracting selected paths into
 * an output folder, both meant for a worker thread and allowed to throw any failure.
 */
package com.milevo.toast.file.compress.archivers;

import android.content.Context;

import androidx.annotation.WorkerThread;

import java.util.List;

public interface Archiver {

    @WorkerThread
    List<ArchiveEntryObject> listEntries(Context context, String filePath, String password) throws Throwable;

    @WorkerThread
    String extract(Context context,
                   String outputDir,
                   String filePath,
                   List<String> extractList,
                   String password
    ) throws Throwable;
}
