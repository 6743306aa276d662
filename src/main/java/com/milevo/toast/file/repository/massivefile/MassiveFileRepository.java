/*
 * Finds files of at least 100 MB on external storage and returns them with their total size,
 * caching the list between runs. getLargeFiles either rebuilds the result from the cache or runs a
 * scan. The scan reads the top level of each storage root, walks each kept folder on the shared
 * executor, then flattens the results, sorts them largest first, sums them and saves them. Only
 * the list is cached, so the sum is worked out again on each cached load.
 */
package com.milevo.toast.file.repository.massivefile;

import android.content.Context;
import android.util.Pair;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.config.FileInfoLoader;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.localcache.BaseLocalCacheReportRepository;
import com.milevo.toast.file.view.local.report.LocalReportJob;

import hu.akarnokd.rxjava2.expr.StatementSingle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class MassiveFileRepository extends BaseLocalCacheReportRepository<FileInfo> {
    private static MassiveFileRepository instance;
    private Executor executor;

    private MassiveFileRepository(Executor executor) {
        this.executor = executor;
    }

    /**
     * The executor given on the first call is kept for good; later calls get the same instance and
     * their argument is ignored.
     */
    public static synchronized MassiveFileRepository getInstance(Executor executor) {
        MassiveFileRepository massiveFileRepository;
        synchronized (MassiveFileRepository.class) {
            if (instance == null) {
                instance = new MassiveFileRepository(executor);
            }
            massiveFileRepository = instance;
        }
        return massiveFileRepository;
    }

    public Single<Pair<Long, List<FileInfo>>> getLargeFiles(Scheduler scheduler) {
        // The cache check runs when the Single is subscribed, not when this method is called. Both
        // branches are built here, but neither does any work until it is chosen.
        return StatementSingle.ifThen(() -> isCached(), loadCachedResult(), buildLargeFilesObservable(scheduler));
    }

    private Single<Pair<Long, List<FileInfo>>> buildLargeFilesObservable(Scheduler scheduler) {
        // The callable emits one list, so switchMap just maps it into expandAll. The folder walks
        // finish in any order, and the sort fixes that: negating Long.compare puts sizes of 120,
        // 300 and 200 MB in the order 300, 200, 120. The pair of 0 and an empty list covers the
        // case where nothing reaches switchIfEmpty.
        return Observable.fromCallable(() -> scanLargeFiles()).switchMap(files -> expandAll(files)).observeOn(scheduler).flatMapIterable(MassiveFileFlattener.INSTANCE)
                .toSortedList((f1, f2) -> Long.compare(f1.getObjectSize(), f2.getObjectSize()) * -1).toObservable()
                .flatMap(fileInfos -> sumSizes(fileInfos), (fileInfos, itemsSum) -> new Pair<>(itemsSum, fileInfos))
                .doOnNext(fileAndSum -> saveResult(fileAndSum))
                .switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<FileInfo>>(0L, new ArrayList<>()))).singleOrError();
    }

    private Observable<Long> sumSizes(List<FileInfo> fileInfos) {
        return hu.akarnokd.rxjava2.math.MathObservable.sumLong(Observable.fromIterable(fileInfos).flatMap(fileInfo -> Observable.just(fileInfo.getObjectSize())));
    }

    /**
     * Only the top level of each root is read here. Folders are kept whole so expandFolder can
     * search them, and files are kept only at 104857600 bytes (100 × 1024 × 1024) or more.
     */
    private List<FileInfo> scanLargeFiles() throws NullPointerException {
        Context context = AppApplication.appContext;
        List<FileInfo> fileInfos = new ArrayList<>();
        for (String storagePath : ExternalStorageHelper.getStoragePaths()) {
            for (FileInfo fileInfo : FileInfoLoader.listFileInfosByPath(context, storagePath, false)) {
                // 100 MB
                if (fileInfo.isFolder() || fileInfo.getObjectSize() >= 104857600L) {
                    fileInfos.add(fileInfo);
                }
            }
        }
        return fileInfos;
    }

    private Observable<List<FileInfo>> expandAll(List<FileInfo> files) {
        return Observable.fromIterable(files).flatMap(fileInfo -> expandFileObservable(fileInfo));
    }

    private ObservableSource<List<FileInfo>> expandFileObservable(FileInfo fileInfo) throws Exception {
        // Each entry gets its own callable on a scheduler that wraps the shared executor, so
        // several folders can be walked at once.
        return Observable.fromCallable(() -> expandFolder(fileInfo)).subscribeOn(io.reactivex.schedulers.Schedulers.from(executor));
    }

    private List<FileInfo> expandFolder(FileInfo file) throws Exception {
        List<FileInfo> list;
        if (file.isFolder()) {
            String folderPath = RemoteConfig.getLocalPath(file);
            list = new ArrayList<>();
            collectLargeFiles(list, folderPath);
        } else {
            list = Collections.singletonList(file);
        }
        return list;
    }

    /**
     * Recurses through every subfolder, building each child path from the parent path and the
     * entry name. Folders themselves are never added, so a folder holding a 150 MB file and a 20
     * MB file adds only the 150 MB file.
     */
    private void collectLargeFiles(List<FileInfo> result, String storageFolderPath) {
        for (FileInfo file : FileInfoLoader.listFileInfosByPath(AppApplication.appContext, storageFolderPath, false)) {
            if (file.isFolder()) {
                collectLargeFiles(result, PathUtils.join(storageFolderPath, file.getObjectName()));
            } else if (file.getObjectSize() >= 104857600L) { // 100 MB
                result.add(file);
            }
        }
    }

    private boolean isCached() throws Exception {
        return hasCache(LocalReportJob.Type.MASSIVE_FILE);
    }

    private void saveResult(Pair<Long, List<FileInfo>> fileAndSum) throws Exception {
        saveCache(LocalReportJob.Type.MASSIVE_FILE, fileAndSum.second);
    }

    private List<FileInfo> loadCachedFiles() throws Exception {
        return findCache(LocalReportJob.Type.MASSIVE_FILE, FileInfo.class);
    }

    /**
     * Builds the same (sum, list) pair as a fresh scan from the cached list, but does not sort or
     * save it.
     */
    private Single<Pair<Long, List<FileInfo>>> loadCachedResult() {
        return Observable.fromCallable(() -> loadCachedFiles())
                .flatMap(fileInfos -> sumSizes(fileInfos), (fileInfos, itemsSum) -> new Pair<>(itemsSum, fileInfos))
                .switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<FileInfo>>(0L, new ArrayList<>()))).singleOrError();
    }
}
