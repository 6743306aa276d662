/*
 * Holds a copied list of FileInfo and two names. set replaces all three, and reset empties them
 * only when secondName is set, because isUnset looks at secondName alone.
 */
package com.milevo.toast.file.updownload.download;

import com.milevo.toast.file.remote.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileInfoBatch {

	public List<FileInfo> files = new ArrayList<>();

	public String firstName, secondName;

	public void set(List<FileInfo> fileInfoList, String firstName, String secondName) {
		this.files.clear();
		this.files.addAll(fileInfoList);
		this.firstName = firstName;
		this.secondName = secondName;
	}

	public boolean isUnset() {
		return secondName == null;
	}

	public void reset() {
		if (!isUnset()) {
			this.files.clear();
			this.firstName = null;
			this.secondName = null;
		}
	}
}
