/*
 * Lists five file operations and NONE as plain, data-free kinds.
 */
package com.milevo.toast.file.view.setting.permission;

public enum SDCardWritePermissionKind {
    DELETE,
    MAKE_FOLDER,
    RENAME,
    COPY,
    MOVE,
    NONE
}
