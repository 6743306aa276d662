/*
 * Holds enums only. Type selects the sheet subclass in BaseActionSheetDialogFragment.create, and
 * NewTaskKind indexes the new-task menu items by ordinal.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

/**
 * Sheet kinds shown through BaseActionSheetDialogFragment.create, and the row order of the
 * new-task menu.
 */
public class ActionSheetConfig {

    /**
     * Several kinds share one class: TRASH_ITEM and TRASH_ALL both build a TrashActionSheet,
     * NEW_TASK and NEW_TASK_UPLOAD a NewTaskActionSheet, and DRIVE_FILE, which has no case, the
     * default FileActionSheet.
     */
    public enum Type {
        DRIVE,
        DRIVE_FILE,
        DRIVE_GATHER_FILE,
        SHARE_FILE,
        LOCAL_FILE,
        LOCAL_GATHER_FILE,
        REMOTE,
        REMOTE_GATHER_FILE,
        SOCKET_FILE,
        TRASH_ITEM,
        TRASH_ALL,
        NEW_TASK,
        NEW_TASK_UPLOAD,
        INSTALLED_APP
    }

    /** Matches the item order of R.menu.action_sheet_menu_new_task. */
    public enum NewTaskKind {
        MEDIA_UPLOAD,
        FILE_UPLOAD,
        NEW_FOLDER
    }
}
