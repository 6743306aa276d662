/*
 * Keeps playlist cache entries in an in-memory map keyed by media id, mirrors them to the default
 * Realm, and publishes the current key set through a LiveData. Each public accessor except
 * getCacheKeysLiveData first calls ensureLoaded, which fills the map from Realm on first use.
 * setPlaylistCaches skips that call and replaces the map and the stored rows as a whole. Additions
 * and removals change the map, post the new key set, then write to Realm in their own transaction.
 * A failed write is logged, not thrown, and the map keeps the change.
 */
package com.milevo.toast.file.mediaplayer;

import androidx.collection.ArraySet;
import androidx.lifecycle.MutableLiveData;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlaylistCacheStore {
    /**
     * Posted after every map change with postValue, so callers on any thread may change the store.
     */
    private static final MutableLiveData<Set<String>> cacheKeysLiveData = new MutableLiveData<>();
    /**
     * Not final because rebuildCacheMap swaps in a newly built map.
     */
    private static Map<String, PlaylistCache> cacheMap = new ConcurrentHashMap<>();
    /**
     * Set after the first load from Realm and never reset.
     */
    private static boolean initialized;

    /**
     * Returns -1 if the id is already present, or if the map already holds 1000 entries, in which
     * case a toast is also shown. For example, a 1000th entry is still accepted, but a 1001st is
     * refused. Otherwise it returns the new entry's position in the sorted list from
     * getPlaylistCaches.
     */
    public static int addPlaylistCache(String mediaId, PlaylistCache cache) {
        ensureLoaded();

        if (cacheMap.containsKey(mediaId)) {
            return -1;
        }

        if (cacheMap.size() >= 1000) {
            String message = MessageHelper.buildMaxMediaCountMessage(AppApplication.appContext).toString();
            MessageHelper.showToastText(message);
            return -1;
        }

        cacheMap.put(mediaId, cache);
        cacheKeysLiveData.postValue(getMediaIds());

        // The index is taken before the Realm write, so the result is the same whether or not
        // persisting succeeds.
        int index = getPlaylistCaches().indexOf(cache);

        Realm realm = Realm.getDefaultInstance();
        // Without a Realm instance the entry lives only in memory.
        if (realm == null) {
            return index;
        }

        try {
            realm.beginTransaction();

            realm.insertOrUpdate(cache);

            realm.commitTransaction();
        } catch (Exception e) {
            BaseLog.d("Realm Error! (addPlaylistCaches) - ", e);
        } finally {
            // Roll back a transaction left open by a failure before closing
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            IoUtils.closeQuietly(realm);
        }

        return index;
    }

    /**
     * Builds a fresh ConcurrentHashMap from the list. If media ids repeat, toMap keeps the last
     * entry for each id.
     */
    private static void rebuildCacheMap(List<PlaylistCache> caches) {
        cacheMap.clear();
        cacheMap = Observable.fromIterable(caches)
            .toMap(PlaylistCache::getMediaId, cache -> cache, ConcurrentHashMap::new)
            .blockingGet();
    }

    public static Set<String> getMediaIds() {
        ensureLoaded();
        // Returns a copy, so callers hold a fixed snapshot that cannot change the map's keys.
        return new ArraySet<>(cacheMap.keySet());
    }

    public static List<PlaylistCache> getPlaylistCaches() {
        ensureLoaded();
        // The ArraySet merges equal values before toSortedList orders them by PlaylistCache's
        // natural ordering.
        return Observable.fromIterable(new ArraySet<>(cacheMap.values()))
            .toSortedList()
            .blockingGet();
    }

    public static MutableLiveData<Set<String>> getCacheKeysLiveData() {
        return cacheKeysLiveData;
    }

    /**
     * Returns an empty list when there is no Realm instance, when the result is invalid or empty,
     * or when an error occurs. copyFromRealm detaches the rows, so they stay usable after the
     * finally block closes the Realm.
     */
    private static List<PlaylistCache> loadPlaylistCaches() {
        Realm realm = Realm.getDefaultInstance();
        if (realm == null) {
            return Collections.emptyList();
        }

        RealmQuery query = realm.where(PlaylistCache.class);

        try {
            realm.beginTransaction();

            RealmResults realmResults = query.findAll();

            realm.commitTransaction();

            if (RealmUtils.isValidList(realmResults) && !realmResults.isEmpty()) {
                return realm.copyFromRealm(realmResults);
            }
        } catch (Exception e) {
            BaseLog.d("Realm Error! (getPlaylistCaches) - ", e);
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            IoUtils.closeQuietly(realm);
        }

        return Collections.emptyList();
    }

    /**
     * Does nothing for an unknown id. Otherwise it deletes every stored row whose mediaId matches.
     */
    public static void removePlaylistCache(final String mediaId) {
        ensureLoaded();

        PlaylistCache oldCache = cacheMap.get(mediaId);
        if (oldCache == null) {
            return;
        }
        cacheMap.remove(mediaId);
        cacheKeysLiveData.postValue(getMediaIds());

        Realm realm = Realm.getDefaultInstance();
        if (realm == null) {
            return;
        }

        try {
            realm.beginTransaction();

            realm.where(PlaylistCache.class)
                .equalTo("mediaId", mediaId)
                .findAll()
                .deleteAllFromRealm();

            realm.commitTransaction();
        } catch (Exception e) {
            BaseLog.d("Realm Error! (removePlaylistCache) - ", e);
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            IoUtils.closeQuietly(realm);
        }
    }

    /**
     * A null list clears the map and the LiveData but leaves the Realm rows in place. initialized
     * is not set here, so if no accessor has run yet, the next one reloads from Realm and replaces
     * this content.
     */
    public static void setPlaylistCaches(List<PlaylistCache> caches) {
        if (caches == null) {
            cacheMap.clear();
            cacheKeysLiveData.postValue(Collections.emptySet());

            return;
        }

        rebuildCacheMap(caches);
        savePlaylistCaches(caches);
        cacheKeysLiveData.postValue(getMediaIds());
    }

    private static void savePlaylistCaches(List<PlaylistCache> caches) {
        Realm realm = Realm.getDefaultInstance();
        if (realm == null) {
            return;
        }

        try {
            realm.beginTransaction();

            // The delete and insert share one transaction, so the stored rows become exactly the
            // given list. On failure the rollback keeps the old rows, while the map already holds
            // the new ones.
            realm.delete(PlaylistCache.class);
            realm.insert(caches);

            realm.commitTransaction();
        } catch (Exception e) {
            BaseLog.d("Realm Error! (updatePlaylistCaches) - ", e);
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            IoUtils.closeQuietly(realm);
        }
    }

    /**
     * After the first call the map is only changed by the add, remove and set methods, never
     * reloaded.
     */
    private static void ensureLoaded() {
        if (!initialized) {
            rebuildCacheMap(loadPlaylistCaches());

            initialized = true;
        }
    }
}
