/*
 * Records file add and delete actions in Realm while a session is open, then replays them onto a
 * freshly fetched file list. startSession clears stored entries and sets the static
 * currentCategory and currentKey, which every store and replay is checked against. storeFileAction
 * turns its keys into a socket key, and storeFileActionCache writes an entry asynchronously only
 * when that key matches the session. updateFileActionCache applies the stored entries to the
 * caller's list and then calls reset, so a session is replayed at most once.
 */
package com.milevo.toast.file.network.cache;

import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

public class FileObjectCacheManager
{

public enum ACTION
{
    ADD,
    DELETE
}

public enum CATEGORY
{
    SOCKET,
    NONE
}

private static String currentKey;

private static CATEGORY currentCategory = CATEGORY.NONE;

/**
 * Ends the session at once, then deletes all FileActionCacheEntry rows in a background
 * transaction; both callbacks close the Realm opened here.
 */
public static void reset()
{
    currentCategory = CATEGORY.NONE;
    currentKey = null;

    Realm realm = Realm.getDefaultInstance();
    realm.executeTransactionAsync(
            transaction -> transaction.delete(FileActionCacheEntry.class),
            () -> realm.close(),
            error -> {
                realm.close();
                BaseLog.d("Realm.Transaction.OnError-dispose: " + error);
            }
    );
}

/**
 * Returns the first key equal to currentKey, or null when the category differs from the session's,
 * no session key is set or the list is null; with currentKey "a" and keys ["b", "a"] it returns
 * "a".
 */
private static String findMatchingKey(CATEGORY targetCategory, List<String> cacheKeys)
{
    if (targetCategory != currentCategory || currentKey == null || cacheKeys == null) {
        return null;
    }

    for (String cacheKey : cacheKeys) {
        if (StringUtils.equalsNonNull(currentKey, cacheKey)) {
            return cacheKey;
        }
    }

    return null;
}

/**
 * Only the SOCKET category yields a key, namely subKey; any other category gives null, which both
 * callers treat as nothing to record or replay.
 */
public static String resolveSocketKey(
        CATEGORY socketCategory,
        boolean isMyBox,
        String mainKey,
        String subKey
)
{
    if (socketCategory != CATEGORY.SOCKET) {
        return null;
    }

    return subKey;
}

/**
 * reset must run first because it clears currentCategory and currentKey; assigning afterwards
 * keeps the new values in place.
 */
public static void startSession(CATEGORY category, String key)
{
    reset();
    currentCategory = category;
    currentKey = key;
}

public static <T extends FileObject> void storeFileAction(
        CATEGORY socketCategory,
        String mainKey,
        String subKey,
        String requestKey,
        ACTION action,
        T fileObj
)
{
    String socketKey = resolveSocketKey(socketCategory, false, mainKey, subKey);
    if (socketKey != null) {
        storeFileActionCache(socketCategory, Collections.singletonList(socketKey), requestKey, action, fileObj);
    }
}

/**
 * Nothing is written unless a session is open and one of cacheKeys matches its key and category.
 */
public static <T extends FileObject>void storeFileActionCache(
        CATEGORY category,
        List<String> cacheKeys,
        String requestKey,
        ACTION action,
        T fileObj
)
{
    if (currentCategory == CATEGORY.NONE) {
        return;
    }

    String validKey = findMatchingKey(category, cacheKeys);
    if (validKey == null) {
        return;
    }

    Realm realm = Realm.getDefaultInstance();
    realm.executeTransactionAsync(
            new Realm.Transaction()
            {

            	@Override
            	public void execute(Realm transaction)
            	{
                    FileActionCacheEntry entry = transaction.createObject(FileActionCacheEntry.class);
                    entry.setCategory(category.ordinal());
                    entry.setCacheKey(validKey);
                    entry.setRequestKey(requestKey);
                    entry.setAction(action.ordinal());
                    if (fileObj != null) {
                        entry.setFileJson(JsonUtil.toJson(fileObj));
                    }
            	}
            },
            new Realm.Transaction.OnSuccess() {

            	@Override
            	public void onSuccess()
            	{
            		realm.close();
            	}

            },
            new Realm.Transaction.OnError() {

            	@Override
            	public void onError(Throwable error)
            	{
            		realm.close();
                    // Ending the session on a failed write makes later stores return early and the
                    // next replay return false, rather than applying a partial action history.
                    reset();
            		BaseLog.d("Realm.Transaction.OnError-storeFileActionCache: " + error);
            	}

            }
    );

}

public static <T extends FileObject> boolean updateFileActionCache(
        CATEGORY socketCategory,
        boolean isMyBox,
        String mainKey,
        String subKey,
        Class<T> fileClass,
        List<T> fileList
)
{
	boolean cacheUpdated = false;

    String socketKey = resolveSocketKey(socketCategory, isMyBox, mainKey, subKey);
    if (socketKey == null) {
        return false;
    }
    if (findMatchingKey(socketCategory, Collections.singletonList(socketKey)) == null) {
        return false;
    }

    try(Realm realm = Realm.getDefaultInstance()) {
        RealmResults<FileActionCacheEntry> entries = realm.where(FileActionCacheEntry.class).findAll();

        boolean isValidList = RealmUtils.isValidList(entries);
        // True whenever stored entries exist, even if none of them changes fileList.
        cacheUpdated = isValidList && !entries.isEmpty();

        for (FileActionCacheEntry fileActionCacheEntry : entries) {
            if (fileActionCacheEntry != null && fileActionCacheEntry.isValid()) {
                String requestKey = fileActionCacheEntry.getRequestKey();
                ACTION action = ACTION.values()[fileActionCacheEntry.getAction()];

                String fileJson = fileActionCacheEntry.getFileJson();

                T fileObj = null;
                if (fileJson != null) {
                    fileObj = JsonUtil.fromJson(fileJson, fileClass);
                }

                // Each ADD is inserted at index 0 and flagged new, so entries read as x then y
                // leave y ahead of x at the front.
                if (action == ACTION.ADD) {
                    fileObj.setIsNew(true);
                    fileList.add(0, fileObj);
                } else if (action == ACTION.DELETE) {
                    // A DELETE removes only the first item whose key equals the request key or the
                    // stored object's key; the break also stops the for-each from going on over
                    // the changed list.
                    for (T existingObj : fileList) {
                        if (StringUtils.equalsNonNull(existingObj.getKey(), requestKey) ||
                                fileObj != null && StringUtils.equalsNonNull(existingObj.getKey(), fileObj.getKey()))
                        {
                            fileList.remove(existingObj);
                            break;
                        }
                    }
                }
            }
        }
    } catch(Exception e) {
        BaseLog.d("updateFileActionCache> Exception: " + e);
    } finally {
        reset();
    }

    return cacheUpdated;
}

}
