package com.milevo.toast.file.repository.localcache;

import io.realm.RealmObject;

/**
 * One cached report per row. Type holds a Type ordinal, and data holds the JSON list written by
 * saveCache.
 */
public class CacheReportRecord extends RealmObject {

	/** Ordinal of the report type */
	private int type;

	/** Serialized JSON data that consists of list */
	private String data;

	public CacheReportRecord() {
	}

	/** =============================================================================================
	 * getter/setter
	 * =============================================================================================
	 */

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setType(int type) {
		this.type = type;
	}
}
