/*
 * Maps each file view layout to the thumbnail size it loads, taken from the matching
 * FileTypeConfig.Size constant.
 */
package com.milevo.toast.file.view;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.FileTypeConfig.Size;

public enum ViewType {

	LIST(Size.LIST),
	GRID(Size.GRID),
	VIEW(Size.VIEW);

	private final FileTypeConfig.Size thumbnailSize;

	ViewType(Size thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}

	public Size getThumbnailSize() {
		return thumbnailSize;
	}
}
