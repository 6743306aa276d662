/*
 * Keeps the set of favorite folders in step with both the file system and the Realm-stored
 * FavoriteFolderItem rows. reload runs three steps in order: delete rows whose folder no longer
 * exists, scan the fixed FavoriteCategory locations and create a row with the category's default
 * for each newly found folder, then load the selected rows sorted by position and delete selected
 * rows for folders the scan did not find. The result, savedOptions, feeds getDisplayedFolders and
 * isDisplayed, while the count and all-selected queries read the database directly. One shared
 * instance exists, and getInstance reloads it on every call after the first.
 */
package com.milevo.toast.file.view.main.tab.current.favorite;

import android.os.Environment;

import androidx.annotation.DrawableRes;

import com.milevo.toast.file.common.util.RealmUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Sort;
import io.realm.RealmResults;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteFolderManager {

    /**
     * Each constant either names one folder under a parent directory or, when target is null,
     * stands for every visible subfolder of the parent; declaration order sets the saved position
     * and the precedence in findCategory.
     */
    public enum FavoriteCategory {
        KakaoTalk(FavoriteFolderManager.picturesDir, "KakaoTalk", 2131231227, true),
        NAVER(FavoriteFolderManager.externalStorageDir, "Naver", 2131231418, true),
        NAVER_BAND(FavoriteFolderManager.picturesDir, "band", 2131231415, true),
        Facebook(FavoriteFolderManager.dcimDir, "Facebook", 2131231416, true),
        Instagram(FavoriteFolderManager.picturesDir, "Instagram", 2131231417, true),
        Twitter(FavoriteFolderManager.picturesDir, "Twitter", 2131231419, true),
        DCIM(FavoriteFolderManager.dcimDir, null, 0, false),
        PICTURE(FavoriteFolderManager.picturesDir, null, 0, false),
        LINE(FavoriteFolderManager.picturesDir, "LINE", 0, false),
        NAVER_CLOUD(FavoriteFolderManager.externalStorageDir, "NAVER Cloud", 0, false),
        BUGS(FavoriteFolderManager.externalStorageDir, "bugs", 0, false),
        UNIONE(FavoriteFolderManager.externalStorageDir, "Unione", 0, false),;

        @DrawableRes
        private final int iconRes;
        private final File parentFile;
        private final File targetFolder;
        private final boolean defaultDisplayOn;

        FavoriteCategory(final File parentFile, final String target,
                    @DrawableRes int iconRes, final boolean defaultDisplayOn) {
            this.parentFile = parentFile;
            this.defaultDisplayOn = defaultDisplayOn;
            this.iconRes = iconRes;

            // A non-null target becomes a child File of parentFile; DCIM and PICTURE keep null
            // here and so rely on getTargetFolders instead.
            targetFolder = target == null ? null : new File(parentFile, target);
        }

        public int getIconRes() {
            return iconRes;
        }

        public File getTargetFolder() {
            return targetFolder;
        }

        public List<File> getTargetFolders() {
            // listFiles returns null when the parent is missing or unreadable, which yields an
            // empty list; hidden entries and plain files are skipped.
            File[] files = parentFile.listFiles();
            List<File> folders = new ArrayList<>();

            if (files != null) {
                for (File file: files) {
                    if (file.isDirectory() && !file.isHidden()) {
                        folders.add(file);
                    }
                }
            }

            return folders;
        }

        public boolean isDefaultDisplayOn() {
            return defaultDisplayOn;
        }

        /**
         * A fixed target matches only its exact absolute path; a null target matches any path
         * containing the parent's path, so subfolders at any depth count.
         */
        public boolean isInCategory(String targetPath) {
            if (targetFolder != null) {
                return targetPath.equals(targetFolder.getAbsolutePath());
            }

            return targetPath.contains(parentFile.getAbsolutePath());
        }
    }

    /**
     * Resolved once when the class is initialized and shared by every category.
     */
    public static final File externalStorageDir = Environment.getExternalStorageDirectory();

    public static final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    public static final File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    public static final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    private static FavoriteFolderManager instance;

    /**
     * Absolute paths of existing folders found by the current scan, without duplicates; each
     * reload clears and rebuilds it.
     */
    private final List<String> displayedPaths = new ArrayList<>();
    /**
     * Selected rows sorted by position from the last initDisplayedFolders; null after reload
     * starts and stays null if that step cannot run.
     */
    private RealmResults<FavoriteFolderItem> savedOptions;

    private FavoriteFolderManager() {
        reload();
    }

    /** 실제 존재한다면 선택 가능한 폴더로 취급한다. */
    private void registerFolder(File file, FavoriteCategory category) {
        String path = file.getAbsolutePath();

        if (!file.exists()) {
            deleteOptionFor(path);
            return;
        }

        if (!displayedPaths.contains(path)) {
            displayedPaths.add(path);
        }

        if (!hasSavedOptions(path)) {
            saveFolderDisplay(path, category.isDefaultDisplayOn());
        }
    }

    /**
     * Removes every row for the path in one transaction; errors are logged, an open transaction is
     * cancelled and the Realm instance is closed in all cases.
     */
    private void deleteOptionFor(String targetPath) {
        Realm realm = RealmUtils.getDefaultInstance();

        if (realm == null) {
            return;
        }

        try {
            try {
                realm.beginTransaction();

                realm.where(FavoriteFolderItem.class)
                        .equalTo("folderPath", targetPath)
                        .findAll()
                        .deleteAllFromRealm();

                realm.commitTransaction();
            } catch (Exception ex) {
                BaseLog.d("Realm Error! (deleteFolderOption) - " + ex.getMessage(), ex);
            }
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            realm.close();
        }
    }

    /**
     * Returns the first category in declaration order whose isInCategory matches, or null. Because
     * PICTURE precedes the later picturesDir constants and matches by containment, a path equal to
     * one of those later targets resolves to PICTURE. Example: a subfolder of dcimDir with no
     * constant of its own resolves to DCIM.
     */
    private static FavoriteCategory findCategory(String targetPath) {
        FavoriteCategory categoryForPath = null;

        for (FavoriteCategory category : FavoriteCategory.values()) {
            if (category.isInCategory(targetPath)) {
                categoryForPath = category;
                break;
            }
        }

        return categoryForPath;
    }

    /**
     * The first call builds the instance, whose constructor reloads; each later call reloads the
     * existing instance, so every call rescans folders and queries Realm.
     */
    public static FavoriteFolderManager getInstance() {
        if (instance == null) {
            instance = new FavoriteFolderManager();
        } else {
            instance.reload();
        }

        return instance;
    }

    /**
     * Reports whether any row exists for the path; a null Realm or a query error yields false.
     */
    private boolean hasSavedOptions(String targetPath) {
        Realm realm = RealmUtils.getDefaultInstance();
        boolean isExist = false;

        if (realm == null) {
            return isExist;
        }

        try {
            try {
                realm.beginTransaction();

                isExist = realm.where(FavoriteFolderItem.class)
                        .equalTo("folderPath", targetPath)
                        .findAll()
                        .isEmpty() == false;

                realm.commitTransaction();
            } catch (Exception ex) {
                BaseLog.d("Realm Error! (hasSavedOptions) - " + ex.getMessage(), ex);
            }
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return isExist;
    }

    /**
     * Categories with a fixed target register that one folder; DCIM and PICTURE register each
     * visible subfolder of their parent, one level deep.
     */
    private void scanCategoryFolders() {
        for (FavoriteCategory category : FavoriteCategory.values()) {
            File folder = category.getTargetFolder();

            if (folder != null) {
                registerFolder(folder, category);
            } else {
                for (File file : category.getTargetFolders()) {
                    registerFolder(file, category);
                }
            }
        }
    }

    /**
     * The query keeps only rows saved as selected, ordered by position, so category order becomes
     * display order and paths matching no category (position Integer.MAX_VALUE) come last. The
     * Realm instance is not closed here, and savedOptions is read later from it.
     */
    private void initDisplayedFolders() {
        Realm realm = RealmUtils.getDefaultInstance();

        if (realm == null) {
            return;
        }

        try {
            try {
                realm.beginTransaction();

                // 실제 존재하는 즐겨찾기들만 불러올 수 있도록 DB에서 정보를 삭제한다
                savedOptions = realm.where(FavoriteFolderItem.class)
                        .equalTo("selected", Boolean.TRUE)
                        .sort("position", Sort.ASCENDING)
                        .findAll();

                // Selected rows whose path the scan did not add to displayedPaths are deleted in
                // this same transaction.
                for (FavoriteFolderItem item: savedOptions) {
                    if (!displayedPaths.contains(item.getFolderPath())) {
                        item.deleteFromRealm();
                    }
                }

                realm.commitTransaction();
            } catch (Exception ex) {
                BaseLog.d("Realm Error! (initDisplayedFolders) - " + ex.getMessage(), ex);
            }
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Deletes every row whose folder path no longer exists on disk. The rows are queried in one
     * transaction and each deletion runs in its own transaction, so a failure part way keeps the
     * deletions already committed.
     */
    private void syncSavedOptions() {
        Realm realm = RealmUtils.getDefaultInstance();

        if (realm == null) {
            return;
        }

        try {
            try {
                realm.beginTransaction();

                RealmResults<FavoriteFolderItem> saved = realm.where(FavoriteFolderItem.class).findAll();

                realm.commitTransaction();

                for (FavoriteFolderItem item : saved) {
                    File file = new File(item.getFolderPath());

                    if (!file.exists()) {
                        realm.beginTransaction();
                        item.deleteFromRealm();
                        realm.commitTransaction();
                    }
                }

            } catch (Exception ex) {
                BaseLog.d("Realm Error! (syncSavedOptions) - " + ex.getMessage(), ex);
            }
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * 폴더의 표시 정보를 변경한다.
     *
     * @param folderPath 대상 폴더 경로
     * @param display 표시 정보
     */
    void saveFolderDisplay(String folderPath, boolean display) {
        // An empty path is ignored before Realm is opened.
        if (folderPath.isEmpty()) {
            return;
        }

        Realm realm = RealmUtils.getDefaultInstance();

        if (realm == null) {
            return;
        }

        try {
            realm.beginTransaction();

            FavoriteCategory category = findCategory(folderPath);
            FavoriteFolderItem item = new FavoriteFolderItem();

            item.setFolderPath(folderPath);
            item.setSelected(display);
            // Position follows the matched category's ordinal, which groups folders by category
            // when sorted. Example: a picturesDir subfolder without its own constant matches
            // PICTURE and gets 7, after DCIM subfolders at 6; a path matching no category gets
            // Integer.MAX_VALUE.
            item.setPosition(category == null ? Integer.MAX_VALUE : category.ordinal());

            realm.insertOrUpdate(item);
            realm.commitTransaction();
        } catch (Exception ex) {
            BaseLog.w("changeFolderDisplay ex: " + ex);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Returns the internal list itself, not a copy; reload clears and refills it in place.
     */
    List<String> getDisplayedPaths() {
        return displayedPaths;
    }

    /**
     * Before any successful load this is a fresh empty list; afterwards it is the savedOptions
     * query result itself.
     */
    public List<FavoriteFolderItem> getDisplayedFolders() {
        return savedOptions == null ? new ArrayList<>() : savedOptions;
    }

    @DrawableRes
    public int getCategoryIconRes(String path) {
        FavoriteCategory category = findCategory(path);
        return category == null ? 0 : category.getIconRes();
    }

    /**
     * Counts selected rows directly in Realm; a null Realm or a query error gives 0.
     */
    public long countDisplayedFolders() {
        Realm realm = RealmUtils.getDefaultInstance();
        long count = 0L;

        if (realm == null) {
            return 0L;
        }

        try {
            realm.beginTransaction();

            count = realm.where(FavoriteFolderItem.class)
                    .equalTo("selected", Boolean.TRUE)
                    .count();

            realm.commitTransaction();

        } catch (Exception ex) {
            BaseLog.d("Realm Error! (deleteFolderOption) - " + ex.getMessage(), ex);
            return 0L;
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

        return count;
    }

    /**
     * Checks the path against savedOptions, which holds only selected rows from the last load, so
     * a folder saved as hidden, a null path or a not-yet-loaded manager gives false.
     */
    boolean isDisplayed(String targetPath) {
        return savedOptions != null && targetPath != null
                && !savedOptions.where().equalTo("folderPath", targetPath).findAll().isEmpty();
    }

    /**
     * Compares the total row count with the selected row count. Example: 5 rows with 5 selected
     * gives true, 5 with 3 gives false; an empty table also gives true since 0 equals 0, while a
     * null Realm or an error gives false.
     */
    public boolean hasAllDisplayed() {
        Realm realm = RealmUtils.getDefaultInstance();

        if (realm == null) {
            return false;
        }

        boolean hasAll = false;

        try {
            long folderSize = 0;
            long optionsSize = 0;

            realm.beginTransaction();

            folderSize = realm.where(FavoriteFolderItem.class).count();
            optionsSize = realm.where(FavoriteFolderItem.class)
                    .equalTo("selected", Boolean.TRUE)
                    .count();

            realm.commitTransaction();

            hasAll = folderSize == optionsSize;

        } catch (Exception ex) {
            BaseLog.d("Realm Error! (deleteFolderOption) - " + ex.getMessage(), ex);
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

        return hasAll;
    }

    /**
     * displayedPaths and savedOptions are cleared first, so a step that cannot run leaves them
     * empty rather than stale; the scan must fill displayedPaths before initDisplayedFolders
     * prunes selected rows against it.
     */
    public void reload() {
        displayedPaths.clear();
        savedOptions = null;
        syncSavedOptions();
        scanCategoryFolders();
        initDisplayedFolders();
    }
}
