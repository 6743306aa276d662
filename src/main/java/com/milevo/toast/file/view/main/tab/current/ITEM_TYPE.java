/*
 * Plain enum of nine constants, HEADER through FOOTER, with no fields or methods of its own.
 */
package com.milevo.toast.file.view.main.tab.current;

public enum ITEM_TYPE {
    HEADER,
    STORAGE,
    GATHER,
    FAVORITE_FOLDER_HEADER,
    FAVORITE_FOLDER,
    LOCAL_REPORT,
    ETC_HEADER,
    TYPE_ETC,
    FOOTER
}
