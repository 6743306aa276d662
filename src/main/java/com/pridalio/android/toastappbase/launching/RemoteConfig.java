package com.pridalio.android.toastappbase.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Completable;

import java.util.Map;

/**
 * Config values layered over defaults. Each getter reads the fetched value first, then the value
 * given to setDefaults, then the fixed fallback stated on the method. getBaseLaunchingInfo may
 * return null when nothing has been fetched or stored.
 */
public interface RemoteConfig {
	/**
	 * Perform fetching and store them when the data is completely fetched.
	 * @return A {@link Completable} which completes successfully
	 * after the fetched results have been applied.
	 */
	Completable fetch();

	/**
	 * Returns the value for the given key as a boolean.
	 * A default value is the value which was set as a default setting
	 * for the key or if there is no default setting false will be returned.
	 */
	boolean getBoolean(String key);

	/**
	 * Returns the value for the given key as a double.
	 * A default value is the value which was set as a default setting
	 * for the key or if there is no default setting -1 will be returned.
	 */
	double getDouble(String key);

	/**
	 * Returns the value for the given key as a long.
	 * A default value is the value which was set as a default setting
	 * for the key or if there is no default setting -1 will be returned.
	 */
	long getLong(String key);

	/**
	 * Returns the value for the given key as a string.
	 * A default value is the value which was set as a default setting
	 * for the key or if there is no default setting an empty string will be returned.
	 */
	@NonNull
	String getString(String key);

	/**
	 * @return A {@link BaseLaunchingInfo} model.
	 */
	@Nullable
	BaseLaunchingInfo getBaseLaunchingInfo();

	/**
	 * Reset the values of all current remote configs and default configs.
	 */
	void reset();

	/**
	 * Set default parameter values to use when values fetched
	 * from remote have not yet been activated.
	 * @param defaults The default value map for the keys.
	 */
	void setDefaults(Map<String, Object> defaults);
}
