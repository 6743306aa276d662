/*
 * Maps the two share-list directions, shared from me and shared to me, to a title string, an icon
 * drawable and a message string, each stored as a resource id. The share root screen reads it to
 * pick its title and empty-list text.
 */
package com.milevo.toast.file.view.drive.share.root;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

public enum ShareDirection {
	FROMME(R.string.label_share_from_me, 2131231720, R.string.message_share_from_me),
	TOME(R.string.label_share_to_me, 2131231721, R.string.message_share_to_me);

	@StringRes
	private final int titleRes;
	@DrawableRes
	private final int iconRes;
	@StringRes
	private final int messageRes;

	ShareDirection(@StringRes int titleRes, @DrawableRes int iconRes, @StringRes int messageRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.messageRes = messageRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	/**
	 * Resolves the title through the application-wide context, so it works without an Activity but
	 * needs AppApplication.appContext set first.
	 */
	public String getTitle() {
		return AppApplication.appContext.getString(titleRes);
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getMessageRes() {
		return messageRes;
	}
}
