/*
 * Lists the drive's file categories and binds each one to an API type string, a list icon, an
 * empty-state icon, a title, an empty-state message and the matching GATHER_TYPE. GatherFragment
 * reads the title when it starts, the empty-state icon and message when the list shows nothing,
 * and the converted type for getGatherType. Some constants pass -1 in place of a resource id or
 * null for the converted type, so callers must check these values before using them.
 */
package com.milevo.toast.file.view.drive.gather;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.GATHER_TYPE;

public enum DRIVE_GATHER_TYPE {
  /**
   * RECENT has no list icon (-1) and no GATHER_TYPE counterpart.
   */
  RECENT("recent", -1, R.drawable.ic_recent_bt_24, R.string.type_recent_upload,
      R.string.not_exist_recent_file, null),
  IMAGE("photo", R.drawable.ic_gather_photo_24, R.drawable.ic_photo_bt_24,
      R.string.type_image, R.string.not_exist_drive_image, GATHER_TYPE.PHOTO),
  VIDEO("video", R.drawable.ic_gather_video_24, R.drawable.ic_video_bt_24, R.string.type_video,
      R.string.not_exist_drive_video, GATHER_TYPE.VIDEO),
  AUDIO("audio", R.drawable.ic_gather_music_24, R.drawable.ic_music_bt_24, R.string.type_audio,
      R.string.not_exist_drive_audio, GATHER_TYPE.AUDIO),
  DOCUMENT("document", R.drawable.ic_gather_document_24, R.drawable.ic_document_bt_24,
      R.string.type_document, R.string.not_exist_drive_document, GATHER_TYPE.DOCUMENT),
  BOOKMARK("bookmark", R.drawable.ic_gather_bookmark_24, R.drawable.ic_gather_bookmark_bt_24,
      R.string.type_bookmark, R.string.not_exist_drive_bookmark, null),
  /**
   * TRASH passes -1 for both the empty-state icon and the empty-state message, so the empty layout
   * built from these getters has no resource to show.
   */
  TRASH("", R.drawable.ic_gather_trash_24, -1, R.string.label_drive_info_trash, -1, null),
  ;

  private final String apiGatherType;
  @DrawableRes
  private final int iconRes;
  @DrawableRes
  private final int errorIconRes;
  @StringRes
  private final int titleRes;
  @StringRes
  private final int errorMessageRes;

  /**
   * This is null for RECENT, BOOKMARK and TRASH, and getConvertingType hands that null on
   * unchanged.
   */
  private final GATHER_TYPE convertingType;

  DRIVE_GATHER_TYPE(String apiGatherType,
                    @DrawableRes int iconRes,
                    @DrawableRes int errorIconRes,
                    @StringRes int titleRes,
                    @StringRes int errorMessageRes,
                    GATHER_TYPE convertingType) {
    this.apiGatherType = apiGatherType;
    this.iconRes = iconRes;
    this.errorIconRes = errorIconRes;
    this.titleRes = titleRes;
    this.errorMessageRes = errorMessageRes;
    this.convertingType = convertingType;
  }

  public String getApiGatherType() {
    return apiGatherType;
  }

  public GATHER_TYPE getConvertingType() {
    return convertingType;
  }

  @DrawableRes
  public int getErrorIconRes() {
    return errorIconRes;
  }

  @StringRes
  public int getErrorMessageRes() {
    return errorMessageRes;
  }

  @DrawableRes
  public int getIconRes() {
    return iconRes;
  }

  @StringRes
  public int getTitleRes() {
    return titleRes;
  }
}
