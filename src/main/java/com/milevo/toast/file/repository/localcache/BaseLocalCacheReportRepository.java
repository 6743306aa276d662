package com.milevo.toast.file.repository.localcache;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.view.local.report.LocalReportJob.Type;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.List;

/**
 * A base repository that caches reports
 */
public abstract class BaseLocalCacheReportRepository<T> {

	/**
	 * Delete report cache for {@code type}.
	 *
	 * @param type type of the cache list
	 */
	public void deleteCache(final Type type) {
		// Failures are logged and swallowed, and the realm is closed on every path, so callers get
		// no sign that the delete failed.
		final Realm realm = Realm.getDefaultInstance();

		try {
			final RealmResults<CacheReportRecord> records =
					realm.where(CacheReportRecord.class).equalTo("type", type.ordinal()).findAll();

			realm.beginTransaction();

			if (RealmUtils.isValidList(records)) {
				records.deleteAllFromRealm();
			}

			realm.commitTransaction();

		} catch (Exception ex) {
			BaseLog.w("deleteCache(BaseLocalCacheReportRepository) ex: " + ex);

		} finally {
			IoUtils.closeQuietly(realm);
		}
	}

	/**
	 * Find the cache for {@code type}, parse the information included in the list, and return it.
	 *
	 * @param type    type of the cache list
	 * @param clazzes class of the element of the list
	 * @return information list, or null if there is none
	 */
	protected List<T> findCache(final Type type, final Class<T> clazzes) {
		// Returns null, not an empty list, when no record exists for the type or when reading or
		// parsing throws. Callers must treat null as no cache.
		final Realm realm = Realm.getDefaultInstance();
		List<T> list = null;

		try {
			final CacheReportRecord record =
					realm.where(CacheReportRecord.class).equalTo("type", type.ordinal()).findFirst();
			if (RealmUtils.isValidObject(record)) {
				// The data is the JSON written by saveCache, so clazzes must match the element
				// type that was saved for this type.
				list = JsonUtil.fromJsonList(record.getData(), clazzes);
			}

		} catch (Exception ex) {
			BaseLog.w("findCache(BaseLocalCacheReportRepository) ex: " + ex);

		} finally {
			IoUtils.closeQuietly(realm);
		}

		return list;
	}

	/**
	 * Whether there's a cached report for {@code type}.
	 *
	 * @param type type of the cache list
	 * @return does a cached list exist or not
	 */
	protected boolean hasCache(final Type type) {
		final Realm realm = Realm.getDefaultInstance();

		try {
			CacheReportRecord record =
					realm.where(CacheReportRecord.class).equalTo("type", type.ordinal()).findFirst();
			return RealmUtils.isValidObject(record);

		} catch (Exception e) {
			BaseLog.w("hasCache(BaseLocalCacheReportRepository) ex: " + e);

		} finally {
			IoUtils.closeQuietly(realm);
		}

		// Reached only when the lookup threw, so a failed check reads as no cache.
		return false;
	}

	/**
	 * Save the list, converted into JSON, to cache.
	 *
	 * @param type type of cache for list
	 * @param list list to be saved
	 */
	protected void saveCache(final Type type, final List<T> list) {
		// A null list is ignored and never replaces an existing record. An empty list is still
		// serialized and saved.
		if (list == null) {
			return;
		}

		final Realm realm = Realm.getDefaultInstance();

		try {
			final String jsonData = JsonUtil.toJson(list);

			realm.beginTransaction();
			CacheReportRecord record = new CacheReportRecord();
			// Records are matched by the type's ordinal, so reordering the Type constants makes
			// old records match a different type.
			record.setType(type.ordinal());
			record.setData(jsonData);
			realm.insertOrUpdate(record);
			realm.commitTransaction();

		} catch (Exception ex) {
			BaseLog.w("saveCache(BaseLocalCacheReportRepository) ex: " + ex);

		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
			IoUtils.closeQuietly(realm);
		}
	}

}
