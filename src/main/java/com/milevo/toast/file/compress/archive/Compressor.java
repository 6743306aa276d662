/*
 * Contract for writing a set of selected paths into one new archive file off the main thread.
 */
package com.milevo.toast.file.compress.archive;

import android.content.Context;

import androidx.annotation.WorkerThread;

import java.util.List;

public interface Compressor {

    @WorkerThread
    void compress(Context context, String targetDir, String archiveName,
                  List<String> files, char[] password) throws Throwable;
}
