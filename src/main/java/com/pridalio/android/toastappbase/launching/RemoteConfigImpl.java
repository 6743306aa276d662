/*
 * Keeps remote configuration values in preferences. A fetch downloads JSON from configUrl,
 * flattens it into string entries in the remote store, and also stores the parsed androidClient
 * launching info as JSON under base_launching_info. Default values live in a separate store, and
 * each typed getter reads the remote value, falls back to the default, then to a fixed value.
 * fetch schedules a periodic WorkManager job that repeats the download, and returns a Completable
 * that fetches once on the io scheduler when subscribed. The in-memory launchingInfo is filled by
 * fetchAndStore or lazily from preferences.
 */
package com.pridalio.android.toastappbase.launching;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.github.wnameless.json.flattener.JsonFlattener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 원격 설정 데이터를 스케줄링 및 fetch 하기 위한 Class.
 *
 */
class RemoteConfigImpl implements RemoteConfig {
	private static final Gson gson = new Gson();
	private final Preferences defaultPreferences;
	private final Preferences remotePreferences;
	private final String configUrl;
	/**
	 * Cache for getBaseLaunchingInfo; reloaded from preferences only while it is null.
	 */
	private BaseLaunchingInfo launchingInfo;

	RemoteConfigImpl(String configUrl) {
		defaultPreferences = BasePreferences.get("default_configs");
		remotePreferences = BasePreferences.get("remote_configs");
		this.configUrl = configUrl;
	}

	private static BaseLaunchingInfo parseLaunchingInfo(String body) {
		LaunchingPayload<JsonObject> payload = gson.fromJson(body, new TypeToken<LaunchingPayload<JsonObject>>() {}.getType());
		// Null when the response has no launching member; a missing androidClient member also
		// gives null, because Gson returns null for a null element.
		return (BaseLaunchingInfo) (payload.getLaunching() != null
					? gson.fromJson(payload.getLaunching().getAsJsonObject("androidClient"), new TypeToken<BaseLaunchingInfo>() {}.getType())
					: null);
	}

	private static String requestContent(String url) throws RuntimeException {
		HttpsRequest request = new HttpsRequest(url);
		HttpResponse response = request.doRequest();
		// Any non-200 status yields an empty string, which callers treat as nothing to store, so
		// earlier values are kept.
		if (response.getStatusCode() != 200) {
			return "";
		}

		return response.getContent();
	}

	private void scheduleFetch() {
		final String tag = RemoteConfigFetcher.class.getName();
		// Cancelling by tag first keeps only one periodic job, however often fetch is called.
		WorkManager.getInstance().cancelAllWorkByTag(tag);

		Data inputData = new Data.Builder()
						.putString("remote_config_url", configUrl)
						.build();
		Constraints constraints = new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build();
		// Repeats every 12 hours with a 3-hour flex window, and only runs while a network is
		// connected.
		PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(RemoteConfigFetcher.class, 12, TimeUnit.HOURS, 3, TimeUnit.HOURS)
						.setInputData(inputData)
						.setConstraints(constraints)
						.addTag(tag)
						.build();
		WorkManager.getInstance().enqueue(request);
	}

	private void fetchAndStore(CompletableEmitter emitter) throws Exception {
		try {
			String body = requestContent(configUrl);
			if (!TextUtils.isEmpty(body)) {
				// Every leaf is stored under its flattened path, with nested keys joined by dots,
				// so {"a":{"b":1}} becomes the key a.b.
				Map<String, Object> flattened = JsonFlattener.flattenAsMap(body);
				launchingInfo = parseLaunchingInfo(body);
				// Stored as JSON so that getBaseLaunchingInfo can rebuild the object after a
				// restart.
				flattened.put("base_launching_info", gson.toJson(launchingInfo));
				putAll(remotePreferences, flattened);
			}
			emitter.onComplete();
		} catch (RuntimeException e) {
			// Runtime failures from the request or parsing end the Completable with an error
			// instead of completing it.
			emitter.onError(e);
		}
	}

	private static void putAll(Preferences preferences, Map<String, Object> configs) {
		for (Map.Entry<String, Object> entry : configs.entrySet()) {
			// All values are written as strings, so the typed getters may need their
			// string-parsing fallbacks.
			preferences.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	@Override
	public Completable fetch() {
		scheduleFetch();
		// Scheduling happens at call time, but the immediate download runs only once the
		// Completable is subscribed.
		return Completable.create(this::fetchAndStore).subscribeOn(Schedulers.io());
	}

	@Override
	@Nullable
	public BaseLaunchingInfo getBaseLaunchingInfo() {
		if (null == launchingInfo) {
			final String json = remotePreferences.getString("base_launching_info", "");
			// With nothing stored the JSON is empty and Gson yields null, so this method can
			// return null.
			launchingInfo = gson.fromJson(json, BaseLaunchingInfo.class);
		}
		return launchingInfo;
	}

	@Override
	public boolean getBoolean(String key) {
		try {
			return remotePreferences.getBoolean(key, defaultPreferences.getBoolean(key, false));
		} catch (ClassCastException e) {
			// When the stored value is of another type, its string form is parsed; anything but
			// true, ignoring case, gives false.
			return Boolean.parseBoolean(getString(key));
		}
	}

	@Override
	public double getDouble(String key) {
		try {
			// Read as a float and widened to double; a string that does not parse yields -1.
			return remotePreferences.getFloat(key, defaultPreferences.getFloat(key, -1.0f));
		} catch (ClassCastException e) {
			try {
				return Double.parseDouble(getString(key));
			} catch (NumberFormatException ignored) {
				return -1.0d;
			}
		} catch (NumberFormatException e) {
			return -1.0d;
		}
	}

	@Override
	public long getLong(String key) {
		try {
			// Any failure to read or parse falls through to -1.
			return remotePreferences.getLong(key, defaultPreferences.getLong(key, -1));
		} catch (ClassCastException e) {
			try {
				return Long.parseLong(getString(key));
			} catch (NumberFormatException ignored) {
			}
		} catch (NumberFormatException ignored) {
		}
		return -1;
	}

	@Override
	public String getString(String key) {
		// Remote value first, then the default, then an empty string.
		return remotePreferences.getString(key, defaultPreferences.getString(key, ""));
	}

	@Override
	public void reset() {
		remotePreferences.clear();
		defaultPreferences.clear();
	}

	@Override
	public void setDefaults(Map<String, Object> defaults) {
		putAll(defaultPreferences, defaults);
	}

	public static class RemoteConfigFetcher extends Worker {
		private final String url;
		private final Preferences preferences;

		public RemoteConfigFetcher(@NonNull Context context, @NonNull WorkerParameters params) {
			super(context, params);
			// Reads the URL that scheduleFetch placed in the input data.
			url = params.getInputData().getString("remote_config_url");
			preferences = BasePreferences.get("remote_configs");
		}

		@NonNull
		@Override
		public Result doWork() {
			// Without a URL or a store, the run fails.
			if (TextUtils.isEmpty(url) || preferences == null) {
				return Result.failure();
			}

			String body = requestContent(url);
			if (!TextUtils.isEmpty(body)) {
				Map<String, Object> flattened = JsonFlattener.flattenAsMap(body);
				BaseLaunchingInfo launchingInfo = parseLaunchingInfo(body);
				flattened.put("base_launching_info", gson.toJson(launchingInfo));
				putAll(preferences, flattened);
			}

			// Success is reported even when the request returned nothing, so the periodic schedule
			// simply continues.
			return Result.success();
		}
	}
}
