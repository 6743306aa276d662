/*
 * Builds the list of folders offered for auto upload and keeps each folder's selected flag in step
 * with AutoUploadManager and the AutoUploadFolder rows in Realm. prepareAutoUpload runs one chain
 * over a caller-owned list that every step edits in place. It loads the configured upload folders,
 * appends MediaStore folders holding matching media, and reads each entry's flag from Realm. It
 * then moves the folder being browsed to the top and sets that folder's flag. The toggle methods
 * flip flags on that same list and report them to AutoUploadManager, while queryUploadableFolders
 * summarizes completed folders for display.
 */
package com.milevo.toast.file.repository.autoupload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.updownload.autoupload.AutoUploadConfig;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.updownload.model.AutoUploadFolder;
import com.milevo.toast.file.view.setting.autoupload.AutoUploadCandidateFolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoUploadCandidateRepository {
    private static AutoUploadCandidateRepository instance;

    public static AutoUploadCandidateRepository getInstance() {
        if (instance == null) {
            instance = new AutoUploadCandidateRepository();
        }

        return instance;
    }

    public void syncAutoUpload() {
        AutoUploadManager.getInstance().updateMediaTypeFolders();
    }

    /**
     * 카메라 자동저장 폴더 전체 체크 또는 체크 해제
     * @param list 전체 폴더 리스트
     * @param select 선택 여부
     */
    public Completable setAllFoldersSelected(List<AutoUploadCandidateFolder> list, boolean select) {
        // Nothing runs until subscription. Every passed folder gets the same flag in memory, then
        // all their paths reach AutoUploadManager in one call; an empty list still makes that
        // call, with no paths.
        return Completable.fromCallable(() -> {
            List<String> folders = new ArrayList<>();

            for (AutoUploadCandidateFolder folder: list) {
                folder.setSelected(select);
                folders.add(folder.getFolderPath());
            }

            AutoUploadManager.getInstance().setAutoUploadFolders(folders, select);

            return true;
        });
    }

    /**
     * 카메라 자동저장 폴더 체크 또는 체크 해제
     * @param autoUploadCandidateFolders 자동 저장 가능 폴더 전체 리스트
     * @param position 특정 폴더 아이템 위치
     */
    public Completable toggleFolderSelected(List<AutoUploadCandidateFolder> autoUploadCandidateFolders, int position) {
        return Completable.fromCallable(() -> {
            // A position that CollectionUtils.isInvalidIndex rejects changes nothing and the
            // Completable still completes normally; otherwise the flag is flipped and the new
            // value is sent with the folder's path.
            if (!CollectionUtils.isInvalidIndex(position, autoUploadCandidateFolders)) {
                AutoUploadCandidateFolder folder = autoUploadCandidateFolders.get(position);
                boolean newSelected = !folder.isSelected();
                folder.setSelected(newSelected);
                AutoUploadManager.getInstance().setAutoUploadFolder(folder.getFolderPath(), newSelected, false);
            }

            return true;
        });
    }

    /**
     * MediaStore 또는 Realm을 통해 자동 저장 폴더 리스트 얻어오기
     */
    public Completable prepareAutoUpload(Context context, boolean isCameraAutoUploadAvailable, boolean selected, List<AutoUploadCandidateFolder> autoUploadCandidateFolders) {
        // Each step emits one value, so switchMap just passes results along in order. The caller's
        // list is cleared and refilled during the chain and ends with the current folder at index
        // 0. When PathUtils.getCurrentFolderPath gives null, the filter drops the pair: the list
        // is still filled and flagged, but has no current-folder entry. The selected argument only
        // affects that current folder.
        return loadAutoUploadFolders(autoUploadCandidateFolders)
                .switchMap(foldersInfo -> loadCandidateFolders(context, isCameraAutoUploadAvailable, foldersInfo))
                .switchMap(this::checkSelectedFolders)
                .switchMap(this::prepareCurrentFolder)
                .filter(currentFolderInfo -> currentFolderInfo.first != null)
                .flatMapCompletable(currentFolderInfo -> selectFolder(selected, currentFolderInfo));
    }

    /**
     * The async query's flowable emits on each change of the results, so the filter skips the
     * not-yet-loaded state and firstOrError keeps one loaded snapshot. Example: five completed
     * folders give the first three display paths joined with comma and space, paired with the
     * count 5.
     */
    public Single<Pair<String, Integer>> queryUploadableFolders(Realm realm) {
        return realm.where(AutoUploadFolder.class)
                .equalTo("completed", Boolean.TRUE)
                .findAllAsync()
                .asFlowable()
                .onBackpressureLatest()
                .filter(results -> results.isLoaded())
                .switchMap(this::collectFolderPaths)
                .firstOrError();
    }

    private Observable<Pair<List<String>, List<AutoUploadCandidateFolder>>> loadAutoUploadFolders(List<AutoUploadCandidateFolder> autoUploadCandidateFolders) {
        return Observable.fromCallable(() -> {
            // 자동저장 설정폴더
            autoUploadCandidateFolders.clear();
            // The caller's list was just cleared, so repeated runs don't stack up entries. The
            // pair carries the paths in the same normalized form as the candidates.
            List<String> autoUploadFolderPaths = AutoUploadConfig.getUploadFolders();
            // These paths are later matched with contains() against MediaStore folders normalized
            // by the same normalizeFolderPath call, which keeps configured folders from being
            // listed twice.
            List<String> normalizedFolderPaths = new ArrayList<>();

            for (String autoUploadFolderPath : autoUploadFolderPaths) {
                AutoUploadCandidateFolder candidateFolder = new AutoUploadCandidateFolder();
                String normalizedFolderPath = PathUtils.normalizeFolderPath(autoUploadFolderPath);
                candidateFolder.setFolderPath(normalizedFolderPath);
                normalizedFolderPaths.add(normalizedFolderPath);
                autoUploadCandidateFolders.add(candidateFolder);
            }

            // The second element is the caller's list object itself, so later steps keep writing
            // into it.
            return new Pair<>(normalizedFolderPaths, autoUploadCandidateFolders);
        });
    }

    private Observable<List<AutoUploadCandidateFolder>> checkSelectedFolders(List<AutoUploadCandidateFolder> items) {
        return Observable.fromCallable(new FolderSelectionLoader(items));
    }

    /**
     * Sets the flag of the current folder only. When isSelected is true, the flag is forced on and
     * the folder is registered with AutoUploadManager. Otherwise the flag is read from Realm
     * again, because a current folder that prepareCurrentFolder had to create was not in the list
     * when FolderSelectionLoader ran.
     */
    private Completable setFolderSelected(boolean isSelected, String currentFolderPath, AutoUploadCandidateFolder currentFolder) {
        return Completable.fromCallable(() -> {
            if (isSelected) {
                currentFolder.setSelected(true);
                AutoUploadManager.getInstance().setAutoUploadFolder(currentFolderPath, true, true);
            } else {
                Realm realm = Realm.getDefaultInstance();
                boolean isStoredSelected = false;

                try {
                    AutoUploadFolder autoUploadFolder = realm.where(AutoUploadFolder.class).equalTo("folderPath", PathUtils.normalizePath(currentFolder.getFolderPath())).findFirst();
                    // Only a valid row marked completed counts; a missing row, an incomplete one
                    // or a caught exception leaves the flag false, and the Realm instance is
                    // closed in finally either way.
                    isStoredSelected = autoUploadFolder != null && autoUploadFolder.isValid() && autoUploadFolder.isCompleted();
                } catch (Exception exception) {
                    BaseLog.w("fetchCameraAutoUploadFolder> Exception: " + exception);
                } finally {
                    IoUtils.closeQuietly(realm);
                }

                currentFolder.setSelected(isStoredSelected);
            }

            return true;
        });
    }

    /**
     * Matching uses exact string equality with PathUtils.getCurrentFolderPath, so that path must
     * share the candidates' normalized form to be found. Example: [A, B, C] with current B becomes
     * [B, A, C]. With current D, which is not listed, a new entry is made and the list becomes [D,
     * A, B, C].
     */
    private Observable<Pair<String, AutoUploadCandidateFolder>> prepareCurrentFolder(List<AutoUploadCandidateFolder> items) {
        return Observable.fromCallable(() -> {
            Pair<String, AutoUploadCandidateFolder> folderInfo;
            String currentFolderPath = PathUtils.getCurrentFolderPath();
            AutoUploadCandidateFolder currentFolder = null;

            if (currentFolderPath != null) {
                // 현재 탐색 폴더
                List<AutoUploadCandidateFolder> mediaFolders = items;
                Iterator mediaFoldersIterator = mediaFolders.iterator();

                while (mediaFoldersIterator.hasNext()) {
                    AutoUploadCandidateFolder folder = (AutoUploadCandidateFolder) mediaFoldersIterator.next();

                    // Removing through the list instead of the iterator works only because the
                    // loop breaks right away, before the iterator is advanced again.
                    if (folder.getFolderPath().equals(currentFolderPath)) {
                        mediaFolders.remove(folder);
                        currentFolder = folder;
                        break;
                    }

                }

                if (currentFolder == null) {
                    // 지금 탐색하고 있거나 지금까지 탐색한 폴더중에서 자동저장 폴더가 지정되지 않을 수 있으니 바인딩하여 리스트에 포함
                    currentFolder = new AutoUploadCandidateFolder();
                    currentFolder.setFolderPath(currentFolderPath);
                }

                // 현재 작업 폴더를 가장 상단으로 이동
                items.add(0, currentFolder);
                folderInfo = new Pair<>(currentFolderPath, currentFolder);
            } else {
                // With no current path both halves are null and the list is left as it was;
                // prepareAutoUpload filters this pair out.
                folderInfo = new Pair<>(null, null);
            }

            return folderInfo;
        });
    }

    private ObservableSource<List<AutoUploadCandidateFolder>> loadCandidateFolders(Context context, boolean isCameraAutoUploadAvailable, Pair<List<String>, List<AutoUploadCandidateFolder>> folderInfo) throws Exception {
        return loadCandidateFoldersAsync(folderInfo, context, isCameraAutoUploadAvailable);
    }

    private Observable<List<AutoUploadCandidateFolder>> loadCandidateFoldersAsync(Pair<List<String>, List<AutoUploadCandidateFolder>> folderInfo, Context context, boolean isCameraAutoUploadAvailable) {
        return Observable.fromCallable(() -> scanMediaStoreFolders(folderInfo, context, isCameraAutoUploadAvailable));
    }

    private List<AutoUploadCandidateFolder> scanMediaStoreFolders(Pair<List<String>, List<AutoUploadCandidateFolder>> folderInfo, Context context, boolean isCameraAutoUploadAvailable) throws Exception {
        List<String> autoUploadFolderPaths = folderInfo.first;
        List<AutoUploadCandidateFolder> mediaFolders = folderInfo.second;
        Uri uri = MediaStore.Files.getContentUri("external");

        // The expression strips the file name from each file's full path, leaving its folder. For
        // example, /sdcard/DCIM/Camera/a.jpg with display name a.jpg yields /sdcard/DCIM/Camera/.
        // The distinct keyword keeps one row per folder.
        String columnName = "replace(_data, _display_name, '')";
        String[] projection = new String[]{"distinct " + columnName};
        String selection = AutoUploadConfig.getMediaTypeSelection();
        String[] selectionArgs = AutoUploadConfig.getApkExtensions();
        String sortOrder = "date_modified DESC";

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String folderPath = cursor.getString(0);
                    folderPath = PathUtils.normalizeFolderPath(folderPath);

                    if (!TextUtils.isEmpty(folderPath)) {
                        // isCameraFolder is true only for folders not already in the configured
                        // list, so each folder appears once.
                        boolean isCameraFolder = !autoUploadFolderPaths.contains(folderPath);

                        // Storage root folders are never offered. Any other folder is kept when
                        // camera auto upload is available; when it isn't, the folder is kept only
                        // if Realm holds a completed row for it, which costs one Realm lookup per
                        // row.
                        if (isCameraFolder && !ExternalStorageHelper.getStoragePaths().contains(folderPath) && (isCameraAutoUploadAvailable || hasCanUploadFolder(folderPath))) {
                            AutoUploadCandidateFolder mediaFolder = new AutoUploadCandidateFolder();
                            mediaFolder.setFolderPath(folderPath);
                            mediaFolders.add(mediaFolder);
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            BaseLog.w("fetchAutoUploadCandidateFolderFromMediaStore> Exception: " + exception);
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return mediaFolders;
    }

    /**
     * Opens and closes its own Realm instance per call; any exception is logged and reported as
     * false.
     */
    private boolean hasCanUploadFolder(String folderPath) {
        boolean result = false;

        Realm realm = Realm.getDefaultInstance();

        try {
            result = realm.where(AutoUploadFolder.class).equalTo("folderPath", PathUtils.normalizePath(folderPath)).equalTo("completed", Boolean.TRUE).findFirst() != null;
        } catch (Exception exception) {
            BaseLog.w("hasSelectAutoUploadCandidateFolderFromRealm> Exception: " + exception);
        } finally {
            IoUtils.closeQuietly(realm);
        }

        return result;
    }

    private CompletableSource selectFolder(boolean isSelected, Pair<String, AutoUploadCandidateFolder> folderInfo) throws Exception {
        return setFolderSelected(isSelected, folderInfo.first, folderInfo.second);
    }

    /**
     * Both sides emit exactly one item, so zip yields one pair: the joined names and the full
     * result count, which is not capped at three.
     */
    private Publisher<Pair<String, Integer>> collectFolderPaths(RealmResults<AutoUploadFolder> results) throws Exception {
        return Flowable.zip(joinFolderPaths(results), Flowable.just(results.size()), Pair::create);
    }

    /**
     * Only the first three rows in result order are shown, each as a display path joined with
     * comma and space; with no rows the string is empty.
     */
    private Flowable<String> joinFolderPaths(RealmResults<AutoUploadFolder> results) {
        return Observable.fromIterable(results)
                .take(3L)
                .flatMap(folder -> Observable.just(PathUtils.getDisplayPath(folder.getPath())))
                .collect(() -> new java.util.StringJoiner(", "), java.util.StringJoiner::add)
                .map(java.util.StringJoiner::toString)
                .toFlowable();
    }
}
