/*
 * Finds files with identical content on external storage and keeps each group as a
 * DuplicateFileReport row in Realm. A scan lists the top level of every storage root, checks loose
 * files right away and walks each folder recursively on the executor. For each file size not yet
 * grouped, it asks MediaStore for every file of that size, hashes them with md5 and stores each
 * hash shared by more than one path. Reads sort the stored groups by total size and turn them into
 * FileInfo entries plus the bytes that could be freed. The finished flag is set after a successful
 * scan and cleared by deleteCache, and it decides whether a request rescans or reads the stored
 * groups.
 */
package com.milevo.toast.file.repository.localcache.duplicate;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.google.android.gms.common.util.ArrayUtils;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.config.FileInfoLoader;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.FileHashes;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.model.FileInfo;
import com.pridalio.android.toastappbase.log.BaseLog;

import hu.akarnokd.rxjava2.expr.StatementSingle;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.Sort;
import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DuplicateFileReportRepository {

    /**
     * Created lazily under the class lock by getInstance and kept from then on.
     */
    private static DuplicateFileReportRepository getInstance;

    /**
     * True once a scan has completed successfully. getDuplicateFiles reads it to skip rescanning,
     * and deleteCache resets it so the next request scans again.
     */
    private AtomicBoolean finished;

    /**
     * Runs the folder scans, with each top-level folder as its own task on this executor.
     */
    private Executor executor;

    private DuplicateFileReportRepository(final Executor executor) {
        this.executor = executor;
        this.finished = new AtomicBoolean(false);
    }

    /**
     * Later calls return the existing instance and ignore their executor argument, so the executor
     * from the first call is used for good.
     */
    public static synchronized DuplicateFileReportRepository getInstance(final Executor executor) {
        if (null == getInstance) {
            getInstance = new DuplicateFileReportRepository(executor);
        }
        return getInstance;
    }

    /**
     * Deferred: the storage roots are listed only when the stream is subscribed, on whatever
     * thread subscribes it.
     */
    private Observable<List<String>> observeStorageFolders() {
        return Observable.fromCallable(this::scanStorageRoots);
    }

    /**
     * Top-level files of each root are checked for duplicates here, on the calling thread, while
     * folders are only collected so scanPaths can walk them in parallel. For example, a root
     * holding a.jpg and DCIM checks the size of a.jpg now and returns the joined path of DCIM.
     */
    private List<String> scanStorageRoots() throws Exception {
        final Context context = AppApplication.appContext;
        final List<String> dup = new ArrayList<>();
        for (String mp : ExternalStorageHelper.getStoragePaths()) {
            final List<FileInfo> fileInfos = FileInfoLoader.listFileInfosByPath(context, mp, false);
            for (FileInfo fi : fileInfos) {
                if (fi.isFolder()) {
                    final String path = PathUtils.joinPath(mp, fi.getObjectName());
                    dup.add(path);
                    continue;
                }

                checkDuplicatesOfSize(fi.getObjectSize());
            }
        }

        return dup;
    }

    /**
     * Each folder gets its own Completable subscribed on the executor, so the flatMapCompletable
     * in scanPaths runs as many folder walks at once as the executor allows.
     */
    private CompletableSource scanPathCompletable(final String path) throws Exception {
        return io.reactivex.Completable.fromCallable(() -> scanPath(path)).subscribeOn(io.reactivex.schedulers.Schedulers.from(executor));
    }

    /**
     * The return value only satisfies Completable.fromCallable; completion, not the value, signals
     * that the folder was walked.
     */
    private Object scanPath(final String path) throws Exception {
        // Folders in this list are not scanned
        final List<String> excluded = PathUtils.getExcludedPaths(AppApplication.appContext);
        // Only an exact match of the whole path skips the folder here; nested exclusions are
        // checked inside scanFolderRecursively.
        if (excluded.contains(path)) {
            return Boolean.TRUE;
        }

        scanFolderRecursively(path, excluded);
        return Boolean.TRUE;
    }

    /**
     * A size that already has a stored group has been grouped, so the MediaStore query and hashing
     * are not repeated for it. The Realm is closed by try-with-resources.
     */
    private boolean existsWithSize(final long size) {
        try (Realm realm = Realm.getDefaultInstance()) {
            DuplicateFileReport cache = realm.where(DuplicateFileReport.class).equalTo("size", size).findFirst();
            return null != cache;
        }
    }

    /**
     * Runs once for each file found, so the same size comes up many times, and existsWithSize
     * skips a size only once a group for it has been saved. Example: three 100-byte files, two of
     * which share a hash, give one saved group of two paths with total 200; the third path belongs
     * to no group.
     */
    private void checkDuplicatesOfSize(final long size) {
        if (existsWithSize(size)) {
            return;
        }

        final List<String> originalFilePaths = querySameSizeFilePaths(size);
        // Fewer than two files of this size cannot contain a duplicate.
        if (originalFilePaths.size() <= 1) {
            return;
        }

        Map<String, List<String>> originalFileGroup = new HashMap<>();

        // Group the files by their md5 hash
        for (String originalFilePath : originalFilePaths) {
            // A file whose hash comes back null is left out of every group.
            final String md5Key = FileHashes.md5OfFile(originalFilePath);
            if (null == md5Key) {
                continue;
            }

            List<String> duplicateFilesPath = originalFileGroup.get(md5Key);
            if (null == duplicateFilesPath) {
                duplicateFilesPath = new ArrayList<>();
                duplicateFilesPath.add(originalFilePath);
                originalFileGroup.put(md5Key, duplicateFilesPath);
            } else {
                duplicateFilesPath.add(originalFilePath);
            }
        }

        // Save every group that holds more than one file
        for (String key : originalFileGroup.keySet()) {
            List<String> duplicateFilesPath = originalFileGroup.get(key);
            // A hash held by a single file means that content is unique among the files of this
            // size.
            if (null == duplicateFilesPath || duplicateFilesPath.size() <= 1) {
                continue;
            }

            saveDuplicateGroup(duplicateFilesPath, key, size);
        }
    }

    /**
     * Asks the MediaStore files table rather than the disk, so only indexed files that match the
     * media or type filter are found, newest modification first. Each stored group keeps its paths
     * in this order. Paths whose file no longer exists are skipped, and a failed query returns
     * whatever was collected before the failure.
     */
    private List<String> querySameSizeFilePaths(final long size) {
        final List<String> paths = new ArrayList<>();

        final Context context = AppApplication.appContext;
        final Uri uri = MediaStore.Files.getContentUri("external");

        final String itemCond = "_size like?";
        final String typeCond = VersionUtils.isAtLeastQ() ? MediaUtil.buildMediaSelection() :
                MediaUtil.buildMediaTypeSelection();
        final String whereClause = itemCond + " and " + typeCond;

        // The size argument comes first because its placeholder comes first in the where clause.
        // On Q and later, the arguments for the media selection are appended after it.
        final String[] selectionArgsPdf = {String.valueOf(size)};
        final String[] selectionArgs = VersionUtils.isAtLeastQ() ?
                ArrayUtils.concat(new String[][] { selectionArgsPdf, MediaUtil.getApkSelectionArgs() }) :
                selectionArgsPdf;

        final String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, whereClause, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (PathUtils.exists(filePath)) {
                        paths.add(filePath);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            BaseLog.d("querySameSizeFilePaths> Exception: " + ex);
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return paths;
    }

    /**
     * Realm's flowable emits the realm, then the results sorted by totalSize, largest first. Only
     * a loaded result set passes the filter, and firstElement ends the stream after that one
     * snapshot instead of following later changes.
     */
    private Observable<RealmResults<DuplicateFileReport>> queryDuplicateReports(final Realm realm) {
        return realm.asFlowable()
                .flatMap((final Realm background) ->
                        background.where(DuplicateFileReport.class)
                                .sort("totalSize", Sort.DESCENDING)
                                .findAll().asFlowable()
                )
                .filter(RealmResults::isLoaded)
                .firstElement().toObservable();
    }

    /**
     * Bytes freed by keeping one copy per group, which is totalSize minus one file's size. Groups
     * of 3 × 100 bytes and 2 × 50 bytes give 200 + 50 = 250.
     */
    private Observable<Long> sumDuplicateSizes(final RealmResults<DuplicateFileReport> duplicates) {
        return hu.akarnokd.rxjava2.math.MathObservable.sumLong(Observable.fromIterable(duplicates)
                .flatMap((final DuplicateFileReport report) -> Observable.just(report.getTotalSize() - report.getSize()))
        );
    }

    /**
     * Combiner for flatMap: it receives the same results together with their sum. Each path that
     * still exists becomes a FileInfo tagged with its group's md5, so callers can regroup them.
     * The sum comes from the stored totals and is not changed by paths skipped here.
     */
    private Pair<Long, List<FileInfo>> buildDuplicateFileInfos(
            final RealmResults<DuplicateFileReport> duplicates, final long totalSize
    ) {

        final Context context = AppApplication.appContext;
        final List<FileInfo> fileInfos = new ArrayList<>();
        for (DuplicateFileReport report : duplicates) {
            final String md5 = report.getMd5();
            final RealmList<String> originalFiles = report.getPaths();
            final int originalFileCount = originalFiles.size();
            for (int j = 0; j < originalFileCount; j++) {
                final String originalFilePath = originalFiles.get(j);
                if (!DocumentFileHelper.exists(context, originalFilePath)) {
                    continue;
                }

                final FileInfo fi = FileInfo.create(
                        DocumentFileHelper.getDocumentFile(context, originalFilePath),
                        PathUtils.getParentPath(originalFilePath)
                );

                fi.setMd5(md5);
                fileInfos.add(fi);
            }
        }

        return new Pair<>(totalSize, fileInfos);
    }

    /**
     * BooleanSupplier for StatementSingle.ifThen; it is read at subscription time, not when
     * getDuplicateFiles builds the chain.
     */
    private boolean checkDone() throws Exception {
        return finished.get();
    }

    /**
     * Switches to the main thread before touching the realm, because a Realm instance may only be
     * used on the thread that opened it; the caller's realm must therefore be a main-thread
     * instance. If the chain emits nothing, the result falls back to 0 and an empty list.
     */
    private Single<Pair<Long, List<FileInfo>>> loadCachedDuplicates(final Realm realm) {
        return Observable.just(true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .switchMap((final Boolean flag) -> queryDuplicateReports(realm))
                .flatMap(this::sumDuplicateSizes, this::buildDuplicateFileInfos)
                .switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<FileInfo>>(0L, new ArrayList<>())))
                .singleOrError();
    }

    /**
     * The boolean is emitted only after every folder scan has completed, and on the main thread,
     * so the realm query that follows runs there.
     */
    private io.reactivex.ObservableSource<Boolean> scanPathsThenWait(final List<String> paths) throws Exception {
        return scanPaths(paths)
                .andThen(Observable.just(true).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
    }

    private io.reactivex.Completable scanPaths(final List<String> paths) {
        return Observable.fromIterable(paths).flatMapCompletable(this::scanPathCompletable);
    }

    /**
     * The done flag only orders the query after the scan; its value is unused.
     */
    private io.reactivex.ObservableSource<RealmResults<DuplicateFileReport>> queryDuplicateReportsAfterScan(final Realm realm, final Boolean done) throws Exception {
        return queryDuplicateReports(realm);
    }

    /**
     * Runs only when the scanned result succeeds, so a failed scan leaves the flag false and the
     * next request scans again.
     */
    private void markFinished(final Pair<Long, List<FileInfo>> res) throws Exception {
        finished.set(true);
    }

    /**
     * A full scan followed by the same read and assembly as loadCachedDuplicates.
     */
    private Single<Pair<Long, List<FileInfo>>> loadScannedDuplicates(final Realm realm) {
        return observeStorageFolders()
                .flatMap(this::scanPathsThenWait)
                .switchMap((final Boolean done) -> queryDuplicateReportsAfterScan(realm, done))
                .flatMap(this::sumDuplicateSizes, this::buildDuplicateFileInfos)
                .switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<FileInfo>>(0L, new ArrayList<>())))
                .singleOrError()
                .doOnSuccess(this::markFinished);
    }

    /**
     * Loads the saved report once a scan has finished, otherwise scans the storage first.
     * @param realm already prepared realm instance for reading
     * @return total size that can be freed and the duplicate {@link FileInfo}s
     */
    public Single<Pair<Long, List<FileInfo>>> getDuplicateFiles(final Realm realm) {
        // The scan result is zipped with a two-second timer, so it is delivered no sooner than two
        // seconds after subscription even when the scan is fast; the cached branch has no delay.
        // Both branches are built on each call, but only the chosen one is subscribed.
        return StatementSingle.ifThen(
                this::checkDone,
                loadCachedDuplicates(realm),
                Single.zip(
                        loadScannedDuplicates(realm),
                        Single.timer(2L, TimeUnit.SECONDS),
                        PairSizeCombiner.INSTANCE
                )
        );
    }

    /**
     * Clears every stored group in one transaction. finished is reset in finally, so the next
     * getDuplicateFiles rescans even when the delete fails.
     */
    public void deleteCache() {
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.delete(DuplicateFileReport.class);
            realm.commitTransaction();

        } catch (Exception ex) {
            BaseLog.w("deleteCache(LocalDuplicateFileReportRepository): " + ex);

        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            finished.set(false);
        }
    }

    /**
     * Drops from every group each path that contains any target string as a substring, so passing
     * a folder path also drops the files beneath it. All edits share one transaction.
     */
    public void removePathsFromReports(final List<String> targetPaths) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            final RealmResults<DuplicateFileReport> reports =
                realm.where(DuplicateFileReport.class).findAll();

            for (DuplicateFileReport report : reports) {
                int removeCount = 0;

                final RealmList<String> originalFileList = report.getPaths();
                final int originalListSize = originalFileList.size();
                // Walking backwards keeps the indexes of entries not yet visited valid after a
                // removal.
                for (int i = originalListSize - 1; i >= 0; i--) { // remove from last
                    for (String path : targetPaths) {
                        String fileInList = originalFileList.get(i);
                        if (fileInList != null && fileInList.contains(path)) {
                            originalFileList.remove(i);
                            removeCount++;
                            // After the removal, index i holds a different entry or none, so
                            // matching stops for this position.
                            break;
                        }
                    }
                }

                if (1 < originalFileList.size()) {
                    // If > 1 original file left, update it
                    final long totalSize = report.getTotalSize() - (removeCount * report.getSize());
                    report.setTotalSize(totalSize);
                } else {
                    // At most one file left, so the group is no longer a duplicate
                    report.deleteFromRealm();
                }
            }

            realm.commitTransaction();

        } catch (Exception ex) {
            BaseLog.w("deleteCache(LocalDuplicateFileReportRepository): " + ex);

        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Depth-first walk on the executor thread that picked up the top-level folder. Subfolders
     * whose joined path is on the exclusion list are not descended into, and each file's size goes
     * to checkDuplicatesOfSize.
     */
    private void scanFolderRecursively(final String directory, final List<String> excludePaths) {
        final Context context = AppApplication.appContext;
        final List<FileInfo> fileInfos = FileInfoLoader.listFileInfosByPath(context, directory, false);
        for (FileInfo fi : fileInfos) {
            if (fi.isFolder() && !excludePaths.contains(PathUtils.joinPath(directory, fi.getObjectName()))) {
                scanFolderRecursively(PathUtils.joinPath(directory, fi.getObjectName()), excludePaths);
                continue;
            }

            checkDuplicatesOfSize(fi.getObjectSize());
        }
    }

    /**
     * A group already stored for this md5 and size is left unchanged, so paths found later for it
     * are not added. totalSize is size times copies, so three 100-byte files give 300. The group is
     * looked up inside the write transaction: folders scanned at once on the executor's threads can
     * reach the same size together, and each would store the group.
     */
    private void saveDuplicateGroup(final List<String> originalFilesPath, final String key, final long size) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            final DuplicateFileReport cache =
                    realm.where(DuplicateFileReport.class).equalTo("md5", key).equalTo("size", size).findFirst();
            // Nothing is committed when the group already exists, so the transaction is still open
            // when finally runs.
            if (cache == null) {
                final DuplicateFileReport cacheDup = new DuplicateFileReport();
                cacheDup.setMd5(key);
                cacheDup.setSize(size);
                // The key is the md5 followed by the decimal size, so hash h with size 100 gives
                // h100.
                cacheDup.updatePrimaryKey();

                final RealmList<String> files = new RealmList<>();
                files.addAll(originalFilesPath);
                cacheDup.setPaths(files);

                // Total size of duplicate stuff
                final long totalSize = size * originalFilesPath.size();
                cacheDup.setTotalSize(totalSize);

                realm.insertOrUpdate(cacheDup);
                realm.commitTransaction();
            }

        } catch (Exception ex) {
            BaseLog.w("cacheDuplicateKey: " + ex);

        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Reads the same flag as checkDone, for callers outside the Rx chain.
     */
    public boolean isDone() {
        return this.finished.get();
    }
}
