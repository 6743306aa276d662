/*
 * Opens bottom sheets through a FragmentManager, each under a fixed tag that doubles as a
 * duplicate guard: if a fragment with that tag exists, the call returns without showing another.
 * Each action-sheet variant builds a Bundle of arguments and funnels into showActionSheet, so all
 * action sheet types share one tag and block each other. Some values, such as the share container
 * and file info, are stored through ParcelablePreferences instead of the Bundle before the sheet
 * is shown. IllegalStateException and BadTokenException raised while showing are logged and
 * swallowed.
 */
package com.milevo.toast.file.view.base.dialog;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;
import com.milevo.toast.file.view.navigation.bottomsheet.DriveFilterSheetFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.ShareInfoSheetDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.ShareSheetDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.AuthoritySheetDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.BaseActionSheetDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * Factory for creating and showing action sheet dialogs.
 */
public class SheetDialogs {

    /**
     * Checks only that a fragment is registered under the tag, not whether it is visible. Any
     * registered fragment with that tag is enough to block a new sheet.
     */
    private static boolean hasSheet(FragmentManager fragmentManager, String tag) {
        return fragmentManager.findFragmentByTag(tag) != null;
    }

    /**
     * The single path for every action sheet type. Because the tag is fixed, an open sheet of one
     * type prevents opening a sheet of another type.
     */
    private static void showActionSheet(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType,
                                        Bundle args, BaseActionSheetDialogFragment.OnItemClickListener listener) {
        try {
            if (hasSheet(fragmentManager, "BaseActionSheetDialogFragment")) {
                return;
            }
            // The fragment is created from the type and the Bundle, and the listener is attached
            // before show, so clicks made once the sheet is visible reach it.
            BaseActionSheetDialogFragment fragment = BaseActionSheetDialogFragment.create(actionSheetType, args);
            fragment.setOnItemClickListener(listener);
            fragment.show(fragmentManager, "BaseActionSheetDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            // Failures are logged with the name taken from stack frame index 1 of the exception.
            // The caller gets no signal that the sheet did not appear.
            BaseLog.d("showActionSheet from [" + e.getStackTrace()[1].getMethodName() + "]> IllegalStateException" + e);
        }
    }

    public static void showAuthoritySheet(FragmentManager fragmentManager, ShareUser shareUser,
                                          boolean isFolder, AuthoritySheetDialogFragment.OnActionItemClickListener listener) {
        try {
            if (hasSheet(fragmentManager, "AuthoritySheetDialogFragment")) {
                return;
            }
            // The share user and the folder flag go to the fragment factory, and the listener is
            // set after creation but before show.
            AuthoritySheetDialogFragment fragment = AuthoritySheetDialogFragment.newInstance(shareUser, isFolder);
            fragment.setOnActionItemClickListener(listener);
            fragment.show(fragmentManager, "AuthoritySheetDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showSortSheet from [" + e.getStackTrace()[1].getMethodName() + "]> IllegalStateException" + e);
        }
    }

    public static void showSortSheet(FragmentManager fragmentManager, SortSheetDialogFragment.SortType sortType,
                                     SortSheetDialogFragment.OnItemClickListener listener) {
        try {
            if (hasSheet(fragmentManager, "SortSheetDialogFragment")) {
                return;
            }
            // A null sort type is ignored silently. This check comes after the duplicate guard.
            if (sortType == null) {
                return;
            }
            SortSheetDialogFragment fragment = new SortSheetDialogFragment();
            fragment.setSortType(sortType);
            fragment.setOnItemClickListener(listener);
            fragment.show(fragmentManager, "SortSheetDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showSortSheet from [" + e.getStackTrace()[1].getMethodName() + "]> IllegalStateException" + e);
        }
    }

    public static void showDriveFilterSheet(FragmentManager fragmentManager,
                                            DriveFilterSheetFragment.OnItemClickListener listener) {
        try {
            if (hasSheet(fragmentManager, "DriveFilterSheetFragment")) {
                return;
            }
            DriveFilterSheetFragment fragment = new DriveFilterSheetFragment();
            fragment.setOnItemClickListener(listener);
            fragment.show(fragmentManager, "DriveFilterSheetFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showSortSheet from [" + e.getStackTrace()[1].getMethodName() + "]> IllegalStateException" + e);
        }
    }

    public static void showShareSheet(FragmentManager fragmentManager,
                                      String shortUrl,
                                      ShareSheetDialogFragment.OnIconClickListener listener) {
        try {
            if (hasSheet(fragmentManager, "ShareSheetDialogFragment")) {
                return;
            }
            ShareSheetDialogFragment fragment = new ShareSheetDialogFragment();
            // The short URL is handed to the sheet as its share text.
            fragment.setShareText(shortUrl);
            fragment.setOnIconClickListener(listener);
            fragment.show(fragmentManager, "ShareSheetDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showShareSheet from [" + e.getStackTrace()[1].getMethodName() + "]> IllegalStateException" + e);
        }
    }


    public static void showShareInfoSheet(FragmentManager fragmentManager,
                                          MetaObject metaObject,
                                          ShareDirection shareDirection,
                                          ShareInfoSheetDialogFragment.OnActionItemClickListener listener) {
        try {
            if (hasSheet(fragmentManager, "ShareInfoSheetDialogFragment")) {
                return;
            }
            
            // The object and the share direction go to the fragment factory, and the listener is
            // set before the sheet is shown.
            ShareInfoSheetDialogFragment fragment = ShareInfoSheetDialogFragment.newInstance(metaObject, shareDirection);
            fragment.setOnActionItemClickListener(listener);
            fragment.show(fragmentManager, "ShareInfoSheetDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showSortSheet from [" + e.getStackTrace()[1].getMethodName() + "]> IllegalStateException" + e);
        }
    }

    public static void showTrashActionSheet(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType,
                                            String trashName, boolean isFolder, int trashCount, BaseActionSheetDialogFragment.OnItemClickListener listener) {

        // The trash name and folder flag are always set. The trash count is added only for
        // TRASH_ALL, so other types carry no count key.
        Bundle args = new Bundle();
        args.putString("ARG_TRASH_NAME", trashName);
        args.putBoolean("ARG_IS_FOLDER", isFolder);
        if (actionSheetType == ActionSheetConfig.Type.TRASH_ALL) {
            args.putInt("ARG_TRASH_COUNT", trashCount);
        }
        showActionSheet(fragmentManager, actionSheetType, args, listener);
    }


    public static void showFileActionSheet(FragmentManager fragmentManager,
                                           ActionSheetConfig.Type actionSheetType, String fileName,
                                           String objectId, ShareContainer shareContainer, String pathString, boolean isFolder,
                                           boolean canUseHashTag, boolean canMoveToFileList, BaseActionSheetDialogFragment.OnItemClickListener listener
    ) {
        // Delegates with the bookmark, download-block, copy-block and share flags all set to
        // false.
        showFileActionSheetWithOptions(fragmentManager, actionSheetType, fileName, objectId, shareContainer, pathString, isFolder, false, false, false, false, canUseHashTag, canMoveToFileList, listener);

    }


    public static void showNewTaskSheet(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType, BaseActionSheetDialogFragment.OnItemClickListener listener) {

        Bundle args = new Bundle();

        // The given type only controls the new-folder flag: for NEW_TASK_UPLOAD it is set to
        // false, and otherwise the key is left out. The sheet itself is always opened as NEW_TASK.
        if (actionSheetType == ActionSheetConfig.Type.NEW_TASK_UPLOAD) {
            args.putBoolean("ARG_IS_NEW_FOLDER_AVAILABLE", false);
        }
        showActionSheet(fragmentManager, ActionSheetConfig.Type.NEW_TASK, args, listener);
    }


    public static void showFileActionSheetWithOptions(FragmentManager fragmentManager,
                                                      ActionSheetConfig.Type actionSheetType, String fileName,
                                                      String objectId, ShareContainer shareContainer, String pathString, boolean isFolder,
                                                      boolean isBookmarked, boolean isShouldBlockDownload, boolean isShouldBlockCopy, boolean hasShareConfig, boolean canUseHashTag, boolean canMoveToFileList, BaseActionSheetDialogFragment.OnItemClickListener listener
    ) {

        Bundle args = new Bundle();
        args.putString("ARG_FILE_NAME", fileName);
        args.putString("ARG_OBJECT_ID", objectId);
        args.putString("ARG_PATH_STRING", pathString);
        args.putBoolean("ARG_IS_FOLDER", isFolder);
        args.putBoolean("ARG_IS_BOOKMARKED", isBookmarked);
        args.putBoolean("ARG_IS_SHOULD_BLOCK_DOWNLOAD", isShouldBlockDownload);
        args.putBoolean("ARG_IS_SHOULD_BLOCK_COPY", isShouldBlockCopy);
        args.putBoolean("ARG_HAS_SHARE", hasShareConfig);
        args.putBoolean("ARG_CAN_HAS_HASH_TAG", canUseHashTag);
        args.putBoolean("ARG_CAN_MOVE_TO_FILE_LIST", canMoveToFileList);
        // The share container is not put in the Bundle. It is stored via ParcelablePreferences
        // under ARG_SHARE_CONTAINER before the sheet is shown.
        ParcelablePreferences.setParcelable("ARG_SHARE_CONTAINER", shareContainer);
        showActionSheet(fragmentManager, actionSheetType, args, listener);

    }

    public static void showRemoteFileSheetWithPaths(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType, FileInfo fileInfo, String cachePath, String localGatherPath, String directory, GATHER_TYPE gatherType, BaseActionSheetDialogFragment.OnItemClickListener listener) {
        Bundle args = new Bundle();
        args.putString("ARG_CACHE_PATH", cachePath);
        // localGatherPath is stored under the ARG_DEVICE_ID key.
        args.putString("ARG_DEVICE_ID", localGatherPath);
        args.putString("ARG_DIRECTORY", directory);
        args.putSerializable("ARG_GATHER_TYPE", gatherType);
        // The file info travels via ParcelablePreferences under ARG_REMOTE_FILE_INFO, a different
        // key from the one showRemoteFileActionSheet uses.
        ParcelablePreferences.setParcelable("ARG_REMOTE_FILE_INFO", fileInfo);

        showActionSheet(fragmentManager, actionSheetType, args, listener);
    }

    public static void showRemoteFileActionSheet(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType, FileInfo fileInfo, GATHER_TYPE gather, BaseActionSheetDialogFragment.OnItemClickListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_GATHER_TYPE", gather);
        // This variant also writes the sheet type into the Bundle under ACTION_SHEET_TYPE. The
        // file info goes to ParcelablePreferences under ARG_FILE_INFO.
        args.putSerializable("ACTION_SHEET_TYPE", actionSheetType);
        ParcelablePreferences.setParcelable("ARG_FILE_INFO", fileInfo);

        showActionSheet(fragmentManager, actionSheetType, args, listener);

    }

    public static void showActionSheetWithType(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType, Bundle args, BaseActionSheetDialogFragment.OnItemClickListener listener) {
        // Writes into the caller's Bundle, so args must be non-null and is changed in place.
        args.putSerializable("ACTION_SHEET_TYPE", actionSheetType);
        showActionSheet(fragmentManager, actionSheetType, args, listener);
    }

    public static void showActionSheetWithArgs(FragmentManager fragmentManager, ActionSheetConfig.Type actionSheetType, Bundle args, BaseActionSheetDialogFragment.OnItemClickListener listener) {
        // Passes the caller's Bundle unchanged, without adding ACTION_SHEET_TYPE.
        showActionSheet(fragmentManager, actionSheetType, args, listener);
    }
}
