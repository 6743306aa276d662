/*
 * Builds the report of per-app cache folders on external storage and caches it through the base
 * repository under the CACHE_FOLDER type. On a miss, it lists each package folder of the first app
 * data directory and looks for that package's cache subfolder on every storage. It then sizes the
 * folders concurrently on the executor, keeps those with data sorted largest first, sums them and
 * saves the list. On a hit, it reads the saved list back and sums it again. Either way the caller
 * receives the total bytes and the folders.
 */
package com.milevo.toast.file.repository.localcache.folder;

import android.content.Context;
import android.util.Pair;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.local.report.cachefolder.CacheFolder;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.localcache.BaseLocalCacheReportRepository;
import com.milevo.toast.file.view.local.report.LocalReportJob.Type;

import hu.akarnokd.rxjava2.expr.StatementSingle;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class CacheFolderRepository extends BaseLocalCacheReportRepository<CacheFolder> {

	/**
	 * Lazily created singleton; the executor from the first getInstance call is kept for good.
	 */
	private static CacheFolderRepository instance;

	private Executor executor;

	public static synchronized CacheFolderRepository getInstance(final Executor executor) {
		if (null == instance) {
			instance = new CacheFolderRepository(executor);
		}
		return instance;
	}

	private CacheFolderRepository(final Executor executor) {
		this.executor = executor;
	}

	/**
	 * Subscribing on the executor lets the flatMap in filterNonEmptyFolders size several folders
	 * at once.
	 */
	private io.reactivex.ObservableSource<CacheFolder> observeFolderSize(final CacheFolder cacheFolder) throws Exception {
		// The size is computed on the repository's executor
		return Observable.fromCallable(new FolderSizeCallable(cacheFolder)).subscribeOn(io.reactivex.schedulers.Schedulers.from(executor));
	}

	/**
	 * Package names come only from the first app data directory; the other directories are
	 * searched only for the same package's cache subfolder. Sizes and counts start at -1 until
	 * FolderSizeCallable fills them in.
	 */
	private List<CacheFolder> listCacheFolders() throws NullPointerException {
		final Context context = AppApplication.appContext;
		final List<CacheFolder> cacheFolders = new ArrayList<>();

		final List<File> externalCacheDirs = PathUtils.getAppDataDirs(context);
		final int storageCount = externalCacheDirs.size();

		final File firstStorageRoot = externalCacheDirs.get(0);
		final File[] cacheDirFiles = firstStorageRoot.listFiles();

		if (null == cacheDirFiles) {
			// cache folder not exists
			return Collections.emptyList();
		}

		// Each subfolder is named after a package
		for (final File packageCacheRoot : cacheDirFiles) {
			final ArrayList<FileInfo> subfolderInCache = new ArrayList<>();
			final String packageName = packageCacheRoot.getName();
			final String appName = PackageInfos.getAppLabel(context, packageName);

			// Look for the "cache" subfolder of the package on every storage
			boolean hasSDCard = false;
			for (int index = 0; index < storageCount; ++index) {
				final File storageRoot = externalCacheDirs.get(index);
				final String target = StringUtils.concat(storageRoot.getAbsolutePath(), "/", packageName, "/", "cache");
				if (!PathUtils.isDirectory(target)) {
					continue;
				}
				// The subfolder "/cache" is found, create FileInfo for it.
				final File actualFile = new File(target);
				final String remoteParent = RemoteConfig.toRemotePath(actualFile.getParent());
				final String storageType = RemoteConfig.getStorageKeyOf(target);
				final FileInfo folderInfo = new FileInfo();
				folderInfo.setObjectName(actualFile.getName());
				folderInfo.setDirectory(remoteParent);
				folderInfo.setFolder(true);
				folderInfo.setCreatedTimestamp(actualFile.lastModified());
				folderInfo.setModifiedTimestamp(actualFile.lastModified());
				folderInfo.setIconType(FileTypeConfig.Type.FOLDER.name().toLowerCase());
				folderInfo.setStorageType(storageType);
				folderInfo.setObjectSize(-1L);

				subfolderInCache.add(folderInfo);
				// This is rewritten for every storage where the folder exists, so it ends true
				// only when the last match is the second directory. Matches at 0 and 1 give true,
				// and a match at 0 alone gives false.
				hasSDCard = index == 1;
			}
			final CacheFolder cacheFolder = new CacheFolder();
			cacheFolder.setFileInfos(subfolderInCache);
			cacheFolder.setPackageName(packageName);
			cacheFolder.setAppName(appName);
			cacheFolder.setTotalSize(-1L);
			cacheFolder.setCount(-1L);
			cacheFolder.setHasSDCard(hasSDCard);
			cacheFolders.add(cacheFolder);
		}
		return cacheFolders;
	}

	/**
	 * flatMap emits the sized folders in the order they finish, not the input order; the sort in
	 * loadSortedCacheFolders sets the final order.
	 */
	private Observable<CacheFolder> filterNonEmptyFolders(final List<CacheFolder> candidates) {
		return Observable.fromIterable(candidates)
				// Remove folders which don't have any data
				.filter((CacheFolder folder) -> !folder.getFileInfos().isEmpty())

				// Retrieve total size and count of files inside of the cache
				.flatMap((CacheFolder folder) -> observeFolderSize(folder));
	}

	private Observable<Long> sumFolderSizes(final List<CacheFolder> cacheFolderList) {
		// Sum the folder sizes
		return hu.akarnokd.rxjava2.math.MathObservable.sumLong(Observable.fromIterable(cacheFolderList).flatMap((CacheFolder each) -> Observable.just(each.getTotalSize())));
	}

	/**
	 * Sizing runs on the executor, then work moves to the given scheduler for filtering, sorting,
	 * summing and saving. Negating Long.compare sorts largest first, so sizes 10, 30 and 20 come
	 * out as 30, 20, 10. Only the folder list is saved; the total is recomputed when the cache is
	 * read.
	 */
	private Single<Pair<Long, List<CacheFolder>>> loadSortedCacheFolders(final Scheduler subscribeOnScheduler) {
		return Observable.fromCallable(this::listCacheFolders)

				// Filter the empty folders
				.switchMap(this::filterNonEmptyFolders)

				.observeOn(subscribeOnScheduler)

				// Keep folders that hold data
				.filter((CacheFolder cacheFolder) -> 0L < cacheFolder.getTotalSize())

				// Sort by the total size of the folder, largest first
				.toSortedList((CacheFolder folder1, CacheFolder folder2) ->
						Long.compare(folder1.getTotalSize(), folder2.getTotalSize()) * -1)

				.toObservable()

				// Pair the folders with the sum of their sizes
				.flatMap(
						(List<CacheFolder> folderList) ->
								sumFolderSizes(folderList)
						,
						(List<CacheFolder> folderList,
						 Long totalSize) ->
								new Pair<>(totalSize, folderList)
				)

				// Cache the data of cache folders
				.doOnNext((Pair<Long, List<CacheFolder>> pair) ->
						saveCachedFolders(pair)
				)

				// Empty result when nothing is emitted
				.switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<CacheFolder>>(0L, new ArrayList<>())))

				.singleOrError();
	}

	/**
	 * Read by StatementSingle.ifThen at subscription, so a report saved by an earlier call is used
	 * from then on.
	 */
	private boolean hasCachedFolders() throws Exception {
		return hasCache(Type.CACHE_FOLDER);
	}

	private List<CacheFolder> findCachedFolders() throws Exception {
		return findCache(Type.CACHE_FOLDER, CacheFolder.class);
	}

	private void saveCachedFolders(Pair<Long, List<CacheFolder>> result) throws Exception {
		saveCache(Type.CACHE_FOLDER, result.second);
	}

	/**
	 * Rebuilds the pair from the saved list, recomputing the total from each folder's saved size.
	 */
	private Single<Pair<Long, List<CacheFolder>>> loadCachedFolders() {
		return Observable.fromCallable(this::findCachedFolders)
				.flatMap(
						(List<CacheFolder> cacheFolders) ->
								sumFolderSizes(cacheFolders)
						,
						(List<CacheFolder> cacheFolders,
						 Long totalSize) ->
								new Pair<>(totalSize, cacheFolders)
				)
				.switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<CacheFolder>>(0L, new ArrayList<>())))
				.singleOrError();
	}

	/**
	 * Once a report has been saved, later calls return it without rescanning the disk.
	 */
	public Single<Pair<Long, List<CacheFolder>>> getCacheFolders(final Scheduler subscribeOnScheduler) {
		return StatementSingle.ifThen(
				this::hasCachedFolders,
				loadCachedFolders(),
				loadSortedCacheFolders(subscribeOnScheduler)
		);
	}

}
