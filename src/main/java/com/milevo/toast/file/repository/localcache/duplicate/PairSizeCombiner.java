/*
 * Serves as the zip function that pairs a result with a timer; it returns the result unchanged, so
 * the timer only sets the earliest delivery time.
 */
package com.milevo.toast.file.repository.localcache.duplicate;

import android.util.Pair;

import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Keeps the report and drops the second value.
 */
public final class PairSizeCombiner implements BiFunction<Pair<Long, List<FileInfo>>, Long, Pair<Long, List<FileInfo>>> {
	/**
	 * It holds no state, so one shared instance serves every zip.
	 */
	public static final PairSizeCombiner INSTANCE = new PairSizeCombiner();

	private PairSizeCombiner() { }

	@Override
	public Pair<Long, List<FileInfo>> apply(final Pair<Long, List<FileInfo>> dbData, final Long totalSize) throws Exception {
		return dbData;
	}

}
