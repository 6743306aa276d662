/*
 * Caches API JSON responses in Realm under their url and params pair and returns them later,
 * keeping the table near a fixed size. cacheIfUsable hands its work to the main thread, which
 * opens a Realm and runs an asynchronous write. findCache reads synchronously on the calling
 * thread and marks what it returns with a cached flag.
 */
package com.milevo.toast.file.network.cache;

import android.os.Handler;
import android.os.Looper;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.network.ApiConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.Sort;

import org.json.JSONObject;

public class ResponseCacheManager
{

/**
 * Row count above which a write evicts one entry.
 */
private static int cacheLimit = 100;

private static Handler mainHandler = new Handler(Looper.getMainLooper());

public static void cacheIfUsable(final String url, final String params, final JSONObject response)
{
	// Callback this asynchronously
	mainHandler.post(
            new Runnable() {

            	@Override
            	public void run()
            	{
                    // Opened on the main looper thread, which Realm's async transaction callbacks
                    // need; both callbacks below close it.
                    final Realm realm = Realm.getDefaultInstance();
                    (realm).executeTransactionAsync(
                            new Realm.Transaction() {

                                @Override
                                public void execute(Realm transaction)
                                {
                                    CachedResponse cached = transaction
                                            .where(CachedResponse.class)
                                            .equalTo("url", url)
                                            .equalTo("params", params)
                                            .findFirst();
                                    // An existing row for the same url and params is overwritten,
                                    // so repeated writes of one pair update a single row.
                                    if (cached == null) {
                                        cached = (transaction)
                                                .createObject(CachedResponse.class);
                                    }

                                    (cached).setUrl(url);
                                    (cached).setParams(params);
                                    (cached).setResponse(response.toString());
                                    (cached).setTimestamp(AppSession.getStartTimeMillis());

                                    // Clear cache if it is out of the limit
                                    int cachedCount = (int)(transaction
                                            .where(CachedResponse.class)
                                            .count());
                                    // Each write evicts at most one row, the one with the smallest
                                    // timestamp, and never the GET_SERVICE_ABOUT response; for
                                    // example the 101st distinct pair makes the count 101 and one
                                    // oldest row is deleted, bringing it back to 100.
                                    if (cachedCount > cacheLimit) {
                                        (transaction)
                                                .where(CachedResponse.class)
                                                .notEqualTo("url", ApiConfig.API_URL.GET_SERVICE_ABOUT.getURL())
                                                .sort("timestamp", Sort.ASCENDING)
                                                .findAll()
                                                .deleteFirstFromRealm();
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
                            		BaseLog.d("Realm.Transaction.OnError-cacheIfUsable: " + error);
                            	}

                            }
                    );
            	}
            }
    );
}

/**
 * Returns null when nothing is stored for url and params; otherwise an object parsed from the
 * stored text with "cached" set to true, so callers can tell it came from here.
 */
public static JSONObject findCache(String url, String params)
{
	CachedResponse cached = null;
	Realm realm = Realm.getDefaultInstance();
	JSONObject cachedResponse = null;
	String json = null;

	try {
		cached = realm
				.where(CachedResponse.class)
				.equalTo("url", url)
				.equalTo("params", params)
                .findFirst();
		if (cached != null && cached.isValid()) {
			json = (cached).getResponse();
			cachedResponse = new JSONObject(json);
			cachedResponse.put("cached", true);
		}
    } catch (Exception e) {
    	BaseLog.d("findCache Exception: " + e);
    	BaseLog.d("findCache json: " + json);

        // A stored body that fails to parse is deleted in its own transaction, so the next lookup
        // misses instead of failing again.
        if (cached != null && cached.isValid()) {
            realm.beginTransaction();
            (cached).deleteFromRealm();
            realm.commitTransaction();
        }
    } finally {
    	// Closed on every path, including after the delete above.
    	IoUtils.closeQuietly(realm);
    }

	return cachedResponse;
}

}
