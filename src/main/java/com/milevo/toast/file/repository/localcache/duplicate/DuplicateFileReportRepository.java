package com.milevo.toast.file.repository.localcache.duplicate;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.google.android.gms.common.util.b_2;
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

import e.a.a.a.d_2;

import io.reactivex.e_2;
import io.reactivex.n;
import io.reactivex.u;
import io.realm.Sort;
import io.realm.e0;
import io.realm.t;
import io.realm.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DuplicateFileReportRepository {

    private static DuplicateFileReportRepository getInstance;

    /**
     * Set once a scanned result is built and cleared by deleteCache. Through checkDone, it decides
     * whether getDuplicateFiles reads saved reports or scans.
     */
    private AtomicBoolean finished;

    private Executor executor;

    private DuplicateFileReportRepository(final Executor executor) {
        this.executor = executor;
        this.finished = new AtomicBoolean(false);
    }

    /**
     * The executor from the first call is kept, and later arguments are ignored.
     */
    public static synchronized DuplicateFileReportRepository getInstance(final Executor executor) {
        if (null == getInstance) {
            getInstance = new DuplicateFileReportRepository(executor);
        }
        return getInstance;
    }

    private n<List<String>> observeStorageFolders() {
        return n.O(this::scanStorageRoots);
    }

    /**
     * Top-level folders are returned for later per-folder scans. Files directly under a storage
     * root are checked here, on the calling thread.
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
     * Each folder is scanned on the repository's executor.
     */
    private e_2 scanPathCompletable(final String path) throws Exception {
        return io.reactivex.a.n(() -> scanPath(path)).u(io.reactivex.e0.a.b(executor));
    }

    /**
     * Excluded paths are loaded again for each top-level folder. scanFolderRecursively compares
     * them by exact string equality with the joined path.
     */
    private Object scanPath(final String path) throws Exception {
        // Folders in this list are not scanned
        final List<String> excluded = PathUtils.getExcludedPaths(AppApplication.appContext);

        scanFolderRecursively(path, excluded);
        return Boolean.TRUE;
    }

    /**
     * Any stored report of this size means the size was already handled, so its files are not
     * hashed again. Sizes that produced no duplicates leave no report and are queried again for
     * every file of that size.
     */
    private boolean existsWithSize(final long size) {
        try (t realm = t.B0()) {
            DuplicateFileReport cache = realm.N0(DuplicateFileReport.class).h("size", size).q();
            return null != cache;
        }
    }

    private void checkDuplicatesOfSize(final long size) {
        if (existsWithSize(size)) {
            return;
        }

        final List<String> originalFilePaths = querySameSizeFilePaths(size);
        // Fewer than two files of this size rules out duplicates, so no file is hashed.
        if (originalFilePaths.size() <= 1) {
            return;
        }

        Map<String, List<String>> originalFileGroup = new HashMap<>();

        // Group the files by their md5 hash
        for (String originalFilePath : originalFilePaths) {
            final String md5Key = FileHashes.md5OfFile(originalFilePath);
            // Files that cannot be hashed are left out of every group.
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
            // A file alone with its hash is unique even though its size matched others.
            if (null == duplicateFilesPath || duplicateFilesPath.size() <= 1) {
                continue;
            }

            saveDuplicateGroup(duplicateFilesPath, key, size);
        }
    }

    /**
     * Only files indexed by MediaStore and passing the media type selection are compared, newest
     * first. Rows whose paths no longer exist are skipped. A failing query yields the rows read so
     * far, or an empty list.
     */
    private List<String> querySameSizeFilePaths(final long size) {
        final List<String> paths = new ArrayList<>();

        final Context context = AppApplication.appContext;
        final Uri uri = MediaStore.Files.getContentUri("external");

        // The size is bound to "like" as plain digits with no wildcard, so it matches that exact
        // size only.
        final String itemCond = "_size like?";
        final String typeCond = VersionUtils.isAtLeastQ() ? MediaUtil.buildMediaSelection() :
                MediaUtil.buildMediaTypeSelection();
        final String whereClause = itemCond + " and " + typeCond;

        final String[] selectionArgsPdf = {String.valueOf(size)};
        // selectionArgsPdf comes first to fill the itemCond placeholder, which comes first in
        // whereClause. Keep both orders in step.
        final String[] selectionArgs = VersionUtils.isAtLeastQ() ?
                b_2.a(new String[][] { selectionArgsPdf, MediaUtil.getApkSelectionArgs() }) :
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
     * Reports come sorted by totalSize, largest first.
     */
    private n<e0<DuplicateFileReport>> queryDuplicateReports(final t realm) {
        return realm.e0()
                .i((final t background) ->
                        background.N0(DuplicateFileReport.class)
                                .E("totalSize", Sort.DESCENDING)
                                .o().q()
                )
                .f(e0::A)
                .g().r();
    }

    /**
     * Sums the space freed by keeping one copy per group. Three 100-byte copies have totalSize 300
     * and add 200.
     */
    private n<Long> sumDuplicateSizes(final e0<DuplicateFileReport> duplicates) {
        return hu.akarnokd.rxjava2.math.a.a(n.P(duplicates)
                .B((final DuplicateFileReport report) -> n.U(report.getTotalSize() - report.getSize()))
        );
    }

    /**
     * Each path is checked again because files may have gone since the report was saved. Missing
     * files are left out, but the totalSize passed in is not adjusted.
     */
    private Pair<Long, List<FileInfo>> buildDuplicateFileInfos(
            final e0<DuplicateFileReport> duplicates, final long totalSize
    ) {

        final Context context = AppApplication.appContext;
        final List<FileInfo> fileInfos = new ArrayList<>();
        for (DuplicateFileReport report : duplicates) {
            final String md5 = report.getMd5();
            final x<String> originalFiles = report.getPaths();
            final int originalFileCount = originalFiles.size();
            for (int j = 0; j < originalFileCount; j++) {
                final String originalFilePath = originalFiles.get(j);
                if (!DocumentFileHelper.exists2(context, originalFilePath)) {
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

    private boolean checkDone() throws Exception {
        return finished.get();
    }

    private u<Pair<Long, List<FileInfo>>> loadCachedDuplicates(final t realm) {
        return n.U(true)
                .W(io.reactivex.z.c.a.a())
                .n0((final Boolean flag) -> queryDuplicateReports(realm))
                .C(this::sumDuplicateSizes, this::buildDuplicateFileInfos)
                .m0(n.O(() -> new Pair<Long, List<FileInfo>>(0L, new ArrayList<>())))
                .c0();
    }

    private io.reactivex.q<Boolean> scanPathsThenWait(final List<String> paths) throws Exception {
        return scanPaths(paths)
                .d(n.U(true).k0(io.reactivex.z.c.a.a()));
    }

    private io.reactivex.a scanPaths(final List<String> paths) {
        return n.P(paths).H(this::scanPathCompletable);
    }

    private io.reactivex.q<e0<DuplicateFileReport>> queryDuplicateReportsAfterScan(final t realm, final Boolean done) throws Exception {
        return queryDuplicateReports(realm);
    }

    private void markFinished(final Pair<Long, List<FileInfo>> res) throws Exception {
        finished.set(true);
    }

    private u<Pair<Long, List<FileInfo>>> loadScannedDuplicates(final t realm) {
        return observeStorageFolders()
                .B(this::scanPathsThenWait)
                .n0((final Boolean done) -> queryDuplicateReportsAfterScan(realm, done))
                .C(this::sumDuplicateSizes, this::buildDuplicateFileInfos)
                .m0(n.O(() -> new Pair<Long, List<FileInfo>>(0L, new ArrayList<>())))
                .c0()
                .m(this::markFinished);
    }

    /**
     * Loads the saved report once a scan has finished, otherwise scans the storage first.
     * @param realm already prepared realm instance for reading
     * @return total size that can be freed and the duplicate {@link FileInfo}s
     */
    public u<Pair<Long, List<FileInfo>>> getDuplicateFiles(final t realm) {
        // When no scan has finished, the scanned result is paired through PairSizeCombiner, which
        // keeps only the report.
        return d_2.a(
                this::checkDone,
                loadCachedDuplicates(realm),
                u.K(
                        loadScannedDuplicates(realm),
                        u.G(2L, TimeUnit.SECONDS),
                        PairSizeCombiner.INSTANCE
                )
        );
    }

    /**
     * finished is reset even when the delete fails, so the next getDuplicateFiles call scans
     * again.
     */
    public void deleteCache() {
        final t realm = t.B0();
        try {
            realm.beginTransaction();
            realm.x0(DuplicateFileReport.class);
            realm.r();

        } catch (Exception ex) {
            BaseLog.w("deleteCache(LocalDuplicateFileReportRepository): " + ex);

        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            finished.set(false);
        }
    }

    /**
     * A stored path matches when it contains a target path as a substring, so passing a folder
     * removes every stored file beneath it.
     */
    public void removePathsFromReports(final List<String> targetPaths) {
        final t realm = t.B0();
        try {
            realm.beginTransaction();

            final e0<DuplicateFileReport> reports =
                realm.N0(DuplicateFileReport.class).o();

            for (DuplicateFileReport report : reports) {
                int removeCount = 0;

                final x<String> originalFileList = report.getPaths();
                final int originalListSize = originalFileList.size();
                // Walking backwards keeps the indexes still to be visited valid after a removal.
                for (int i = originalListSize - 1; i >= 0; i--) { // remove from last
                    for (String path : targetPaths) {
                        String fileInList = originalFileList.get(i);
                        if (fileInList != null && fileInList.contains(path)) {
                            originalFileList.l(i);
                            removeCount++;
                            break;
                        }
                    }
                }

                // For example, a group of four 100-byte files with one removed drops from
                // totalSize 400 to 300.
                if (1 < originalFileList.size()) {
                    // If > 1 original file left, update it
                    final long totalSize = report.getTotalSize() - (removeCount * report.getSize());
                    report.setTotalSize(totalSize);
                } else {
                    // At most one file left, so the group is no longer a duplicate
                    report.deleteFromRealm();
                }
            }

            realm.r();

        } catch (Exception ex) {
            BaseLog.w("deleteCache2(LocalDuplicateFileReportRepository): " + ex);

        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Recurses into every folder not listed in excludePaths, with no depth limit.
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
     * are not added. totalSize is size times copies, so three 100-byte files give 300.
     */
    private void saveDuplicateGroup(final List<String> originalFilesPath, final String key, final long size) {
        final t realm = t.B0();
        try {
            final DuplicateFileReport cache =
                    realm.N0(DuplicateFileReport.class).i("md5", key).h("size", size).q();
            if (cache == null) {
                realm.beginTransaction();
                final DuplicateFileReport cacheDup = new DuplicateFileReport();
                cacheDup.setMd5(key);
                cacheDup.setSize(size);
                cacheDup.updatePrimaryKey();

                final x<String> files = new x<>();
                files.addAll(originalFilesPath);
                cacheDup.setPaths(files);

                // Total size of duplicate stuff
                final long totalSize = size * originalFilesPath.size();
                cacheDup.setTotalSize(totalSize);

                realm.I0(cacheDup);
                realm.r();
            }

        } catch (Exception ex) {
            BaseLog.w("cacheDuplicateKey: " + ex);

        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    public boolean isDone() {
        return this.finished.get();
    }
}
