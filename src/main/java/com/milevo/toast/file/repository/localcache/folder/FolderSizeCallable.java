/*
 * Measures one app's cache across all storages and writes the result back into the same
 * CacheFolder it was given, which it also returns.
 */
package com.milevo.toast.file.repository.localcache.folder;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.model.local.report.cachefolder.CacheFolder;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fills in the total size and the file count of a cache folder.
 */
public final class FolderSizeCallable implements Callable<CacheFolder> {

	public final CacheFolder folder;

	public FolderSizeCallable(final CacheFolder folder) {
		this.folder = folder;
	}

	@Override
	public CacheFolder call() throws Exception {
		final CacheFolder observedFolder = folder;
		final Context context = AppApplication.appContext;

		final List<FileInfo> fileInfos = observedFolder.getFileInfos();

		// Index 0 accumulates bytes and index 1 file counts, matching the pair returned for each
		// folder. Cache folders of 5 MB with 10 files and 2 MB with 3 files give 7 MB and 13.
		final long[] combinedStorageSize = new long[]{0, 0};
		for (FileInfo fi : fileInfos) {
			final String target = RemoteConfig.getLocalPath(fi);

			final long[] folderSize = StorageSizes.getFolderSizeAndCount(context, new File(target));
			combinedStorageSize[0] += folderSize[0];
			combinedStorageSize[1] += folderSize[1];
		}

		observedFolder.setTotalSize(combinedStorageSize[0]);
		observedFolder.setCount(combinedStorageSize[1]);

		return observedFolder;
	}

}
