/*
 * Builds one count-and-size summary for each gather category shown on the main screen. The work is
 * done inside a Single, so it runs on subscription and on whatever scheduler the caller chooses.
 * Media-style categories are measured through MediaUtil, and folder-based ones by walking their
 * folder. Older SDKs get only a file count.
 */
package com.milevo.toast.file.repository.local;

import android.content.Context;

import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.model.main.tab.local.GatherSummary;
import com.milevo.toast.file.view.GATHER_TYPE;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GatherSummaryRepository {
	private static GatherSummaryRepository instance;

	/**
	 * Unlike the other repositories, this one is synchronized, so concurrent first calls still
	 * share one instance.
	 */
	public static synchronized GatherSummaryRepository getInstance() {
		if (instance == null) {
			instance = new GatherSummaryRepository();
		}

		return instance;
	}

	/* ========================================================
	 * Public methods
	 * ======================================================== */

	public Single<List<GatherSummary>> gatherSummaries(Context context) {
		return Single.fromCallable(() -> {
			final List<GatherSummary> items = new ArrayList<>();
			final List<GATHER_TYPE> gatherTypes = new ArrayList<>();
			for (GATHER_TYPE type: GATHER_TYPE.values()) {
				// Categories are kept in enum declaration order. INSTALLED_APP and SOCKET_STORAGE
				// are left out even when they are available in main.
				if (type.isAvailableInMain() && type != GATHER_TYPE.INSTALLED_APP && type != GATHER_TYPE.SOCKET_STORAGE) {
					gatherTypes.add(type);
				}
			}

			for (GATHER_TYPE type: gatherTypes) {
				long count;
				long size;

				if (type.isPureGather()) {
					size = MediaUtil.getTotalSize(context, type);
					count = MediaUtil.getFileCount(context, type);

				} else {
					if (VersionUtils.isRecentSdk()) {
						// The returned array holds the size at index 0 and the count at index 1.
						long[] results = StorageSizes.getFolderSizeAndCount(context, new File(type.getFolderPath()));
						size = results[0];
						count = results[1];
					} else {
						// size is not computed on this path
						size = -1;
						count = PathUtils.countFiles(new File(type.getFolderPath()));
					}
				}

				GatherSummary gatherSummary = new GatherSummary();
				gatherSummary.setGatherType(type);
				gatherSummary.setCount(count);
				gatherSummary.setSize(size);
				items.add(gatherSummary);
			}

			return items;
		});
	}
}
