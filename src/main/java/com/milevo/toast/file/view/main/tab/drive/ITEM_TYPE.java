/*
 * Enumerates seven kinds of drive tab items, from drives to recent uploads.
 */
package com.milevo.toast.file.view.main.tab.drive;

public enum ITEM_TYPE {
  DRIVE, GATHER, SHARE, UP_DOWNLOAD, RECENT_UPLOAD_HEADER, RECENT_UPLOAD_UPLOAD, RECENT_UPLOAD
}
