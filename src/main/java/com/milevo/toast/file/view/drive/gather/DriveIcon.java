/*
 * Maps each cloud storage provider to its list and tile menu icons. The provider's display name is
 * resolved from string resources when the enum is first loaded. getDriveTypeFromProvider matches
 * an incoming provider string against those resolved names and falls back to TOAST, whose two icon
 * ids are 0.
 */
package com.milevo.toast.file.view.drive.gather;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

public enum DriveIcon {
  TOAST(R.string.toast_file_provider, 0, 0),
  GOOGLE(R.string.google_drive_provider, R.drawable.ic_gather_google_drive_24, R.drawable.ic_logo_google_21),
  ONEDRIVE(R.string.one_drive_provider, R.drawable.ic_gather_one_drive_24, R.drawable.ic_logo_one_drive_21),
  DROPBOX(R.string.dropbox_drive_provider, R.drawable.ic_gather_dropbox_24, R.drawable.ic_logo_dropbox_21),
  ;

  private final String provider;
  @DrawableRes
  private final int menuListIconRes;
  @DrawableRes
  private final int menuTileIconRes;

  /**
   * The constructor runs during class initialization, so AppApplication.context must already be
   * set before any code first touches DriveIcon.
   */
  DriveIcon(@StringRes int providerRes, @DrawableRes int menuListIconRes, @DrawableRes int menuTileIconRes) {
    this.provider = AppApplication.context.getString(providerRes);
    this.menuListIconRes = menuListIconRes;
    this.menuTileIconRes = menuTileIconRes;
  }

  /**
   * Matching uses String.equals on the localized name, so spelling and case must match exactly; a
   * null or unknown provider matches nothing and yields TOAST.
   */
  public static DriveIcon getDriveTypeFromProvider(String provider) {
    for (DriveIcon type : values()) {
      if (type.getProvider().equals(provider)) {
        return type;
      }
    }

    return DriveIcon.TOAST;
  }

  public int getMenuListIconRes() {
    return menuListIconRes;
  }

  public int getMenuTileIconRes() {
    return menuTileIconRes;
  }

  public String getProvider() {
    return provider;
  }
}
