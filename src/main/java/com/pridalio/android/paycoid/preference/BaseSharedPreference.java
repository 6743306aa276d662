/*
 * Keeps key-value settings for one Android SharedPreferences file behind an in-memory cache,
 * optionally storing each non-null value as an encoded string. A read that misses the cache loads
 * the file's entries into dataMap, and dirtyMap records the value each key is known to hold on
 * disk. With autoCommit on, the default, each put writes through at once; after
 * setAutoCommit(false), puts only update the cache until commit() writes the changed entries. The
 * file is looked up on every access through PaycoIdInstance's application context, which must
 * therefore already be available.
 */
package com.pridalio.android.paycoid.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pridalio.android.paycoid.auth.PaycoIdInstance;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseSharedPreference {

	private static final String TAG = BaseSharedPreference.class.getSimpleName();

	private int prefMode;

	private String prefName;

	/**
	 * Cached values by key, created lazily by getDataMap; holds decoded values when encrypt is on,
	 * and pending values while autoCommit is off.
	 */
	private Map<String, Object> dataMap;

	/**
	 * Per key, the value last loaded from the file or written by commit; commit skips keys whose
	 * cached value is this very object.
	 */
	private Map<String, Object> dirtyMap;

	/**
	 * While true, put writes to the file at once and commit does nothing; clear and commit both
	 * set it back to true.
	 */
	private boolean autoCommit = true;

	private boolean commitOnUiThread = false;

	/**
	 * When true, get reads straight from the file and neither fills nor consults the cache.
	 */
	private boolean ignoreDataMap = false;

	/**
	 * When true, non-null values are written as encode(value.toString()) and read back through
	 * decode, so typed getters receive strings and parse them.
	 */
	private boolean encrypt = false;

	public BaseSharedPreference() {
	}

	public BaseSharedPreference(String prefName, int prefMode) {
		this.setPrefName(prefName);
		this.setPrefMode(prefMode);
	}

	public BaseSharedPreference(String prefName, int prefMode, boolean unused) {
		this.setPrefName(prefName);
		this.setPrefMode(prefMode);
	}

	/**
	 * Uses the asynchronous apply on API 9 and above unless commitOnUiThread is set; otherwise it
	 * blocks on commit until the write finishes.
	 */
	private void commitEditor(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !this.getCommitOnUiThread()) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Picks the typed Editor setter from the runtime type; any other type, such as Double or
	 * already encoded text, is stored as its toString() string.
	 */
	private void putData(SharedPreferences.Editor editor, String key, Object value) {
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value != null) {
			editor.putString(key, value.toString());
		} else {
			// a null value is stored as a null String
			editor.putString(key, null);
		}
	}

	/**
	 * Empties the file and both caches, and drops any open batch by turning autoCommit back on.
	 */
	public void clear() {
		SharedPreferences.Editor editor = this.getSharedPreferences().edit();
		editor.clear();
		this.commitEditor(editor);

		this.getDataMap().clear();
		this.getDirtyMap().clear();
		this.setAutoCommit(true);
	}

	/**
	 * Writes each cached entry whose value is not the identical object held in dirtyMap, encoding
	 * it when encrypt is on, then records it there. For example, after setAutoCommit(false),
	 * put("a", 1) and a get that loaded key "b" from the file, only "a" is written. All writes
	 * share one editor that is saved once at the end.
	 */
	public void commit() {
		if (this.getAutoCommit()) {
			return;
		}

		SharedPreferences.Editor editor = this.getSharedPreferences().edit();

		for (Map.Entry<String, Object> item : this.getDataMap().entrySet()) {
			String key = item.getKey();
			Object value = item.getValue();

			// This compares references, so an equal value held in a different object is written
			// again.
			if (this.getDirtyMap().containsKey(key) && this.getDirtyMap().get(key) == value) {
				continue;
			}

			if (this.getEncrypt() && value != null) {
				this.putData(editor, key, this.encode(value.toString()));
			} else {
				this.putData(editor, key, value);
			}
			this.getDirtyMap().put(key, value);
		}

		this.commitEditor(editor);
		this.setAutoCommit(true);
	}

	/**
	 * Checks only the file, so a value put while autoCommit is off is not seen here until commit.
	 */
	public boolean containsValue(String key) {
		if (this.getSharedPreferences() == null || !this.getSharedPreferences().contains(key)) {
			return false;
		}
		return true;
	}

	/**
	 * On any failure, here and in encode, the error is logged and the input text is returned
	 * unchanged.
	 */
	protected String decode(String value) {
		String result = value;
		try {
			result = CryptoUtils.decode(value);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

		return result;
	}

	protected String encode(String value) {
		String result = value;
		try {
			result = CryptoUtils.encode(value);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

		return result;
	}

	public Object get(String key) {
		return get(key, null);
	}

	public boolean getAutoCommit() {
		return this.autoCommit;
	}

	/**
	 * Returns null when the key is absent. Any non-Boolean, such as a decoded string, goes through
	 * Boolean.parseBoolean, which yields true only for "true" in any letter case, so "yes" gives
	 * false.
	 */
	public Boolean getBoolean(String key) {
		Object value = get(key, null);
		if (value == null) {
			return null;
		}

		if (value instanceof Boolean) {
			return (Boolean) value;

		} else {
			Boolean result;
			try {
				result = Boolean.parseBoolean(value.toString());
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
				result = null;
			}
			return result;
		}
	}

	public boolean getCommitOnUiThread() {
		return this.commitOnUiThread;
	}

	public Context getContext() {
		return PaycoIdInstance.getInstance().getAppContext();
	}

	protected Map<String, Object> getDataMap() {
		if (this.dataMap == null) {
			this.dataMap = new HashMap<String, Object>();
		}
		return this.dataMap;
	}

	protected Map<String, Object> getDirtyMap() {
		if (this.dirtyMap == null) {
			this.dirtyMap = new HashMap<String, Object>();
		}
		return this.dirtyMap;
	}

	/**
	 * Integer and Float widen directly; anything else, Long included, is parsed from its text, so
	 * "3.5" gives 3.5 and "abc" logs and gives defaultValue. The Double default makes the direct,
	 * unencrypted read return the raw stored object.
	 */
	public double getDouble(String key, double defaultValue) {
		Object value = get(key, new Double(defaultValue));
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Double) {
			return (Double) value;

		} else if (value instanceof Float) {
			return (Float) value;

		} else if (value instanceof Integer) {
			return (Integer) value;

		} else {
			double result;
			try {
				result = Double.parseDouble(value.toString());
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
				result = defaultValue;
			}
			return result;
		}
	}

	public boolean getEncrypt() {
		return this.encrypt;
	}

	public float getFloat(String key, float defaultValue) {
		Object value = get(key, new Float(defaultValue));
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Float) {
			return (Float) value;

		} else if (value instanceof Double) {
			return (float) ((Double) value).doubleValue();

		} else if (value instanceof Integer) {
			return (Integer) value;

		} else {
			float result;
			try {
				result = Float.parseFloat(value.toString());
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
				result = defaultValue;
			}
			return result;
		}
	}

	public boolean getIgnoreDataMap() {
		return this.ignoreDataMap;
	}

	/**
	 * A Long is narrowed by cast, keeping only its low 32 bits, so 4294967297L becomes 1; other
	 * values are parsed, with defaultValue when parsing fails.
	 */
	public int getInt(String key, int defaultValue) {
		Object value = get(key, new Integer(defaultValue));
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Integer) {
			return (Integer) value;

		} else if (value instanceof Long) {
			return (int) ((Long) value).longValue();

		} else {
			int result;
			try {
				result = Integer.parseInt(value.toString());
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
				result = defaultValue;
			}
			return result;
		}
	}

	/**
	 * Integer and Long return directly; other values are parsed, so a Float 1.5, whose text is
	 * "1.5", falls back to defaultValue.
	 */
	public long getLong(String key, long defaultValue) {
		Object value = get(key, new Long(defaultValue));
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Integer) {
			return (Integer) value;

		} else if (value instanceof Long) {
			return (Long) value;

		} else {
			long result;
			try {
				result = Long.parseLong(value.toString());
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
				result = defaultValue;
			}
			return result;
		}
	}

	public int getPrefMode() {
		return this.prefMode;
	}

	public String getPrefName() {
		return this.prefName;
	}

	protected SharedPreferences getSharedPreferences() {
		return this.getContext().getSharedPreferences(this.getPrefName(), this.getPrefMode());
	}

	/**
	 * Any cached object is turned into text; a key cached with a null value also yields
	 * defaultValue.
	 */
	public String getString(String key, String defaultValue) {
		Object value = get(key, defaultValue);
		if (value != null) {
			return value.toString();
		}
		return defaultValue;
	}

	/**
	 * Writes to the file only in autoCommit mode but always updates the cache, so with autoCommit
	 * off get sees the value before commit stores it. A null value is stored as a null string and
	 * is never encoded.
	 */
	public void put(String key, Object value) {
		if (this.getAutoCommit()) {
			SharedPreferences.Editor editor = this.getSharedPreferences().edit();
			if (this.getEncrypt() && value != null) {
				this.putData(editor, key, this.encode(value.toString()));
			} else {
				this.putData(editor, key, value);
			}
			this.commitEditor(editor);
		}
		this.getDataMap().put(key, value);
	}

	public void put(String key, boolean value) {
		// The boxed local makes overload resolution pick put(String, Object) instead of calling
		// this method again.
		Boolean info = value;
		this.put(key, info);
	}

	public void put(String key, int value) {
		Integer info = value;
		this.put(key, info);
	}

	public void put(String key, long value) {
		Long info = value;
		this.put(key, info);
	}

	public boolean removeValue(String key) {
		boolean result = false;
		try {
			if (this.getSharedPreferences() != null) {
				SharedPreferences.Editor editor = this.getSharedPreferences().edit();
				editor.remove(key);
				this.commitEditor(editor);
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public void setCommitOnUiThread(boolean commitOnUiThread) {
		this.commitOnUiThread = commitOnUiThread;
	}

	protected void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	protected void setDirtyMap(Map<String, Object> dirtyMap) {
		this.dirtyMap = dirtyMap;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setIgnoreDataMap(boolean ignoreDataMap) {
		this.ignoreDataMap = ignoreDataMap;
	}

	public void setPrefMode(int prefMode) {
		this.prefMode = prefMode;
	}

	public void setPrefName(String prefName) {
		this.prefName = prefName;
	}

	public Object get(String key, Object defaultValue) {
		if (this.ignoreDataMap) {
			SharedPreferences sharedPreferences = this.getSharedPreferences();
			if (this.getEncrypt()) {
				// Encrypted values are always strings, so the raw entry is decoded whatever
				// defaultValue's type is.
				Object value = sharedPreferences.getAll().get(key);
				if (value == null) {
					return defaultValue;
				} else {
					return this.decode(value.toString());
				}
			} else {
				// The typed getter is chosen by defaultValue's class; for a Double default the
				// raw stored object is returned, since Doubles are stored as strings.
				if (defaultValue != null) {
					if (defaultValue instanceof String) {
						return sharedPreferences.getString(key, (String) defaultValue);
					}

					if (defaultValue instanceof Long) {
						return sharedPreferences.getLong(key, (Long) defaultValue);
					}

					if (defaultValue instanceof Integer) {
						return sharedPreferences.getInt(key, (Integer) defaultValue);
					}

					if (defaultValue instanceof Float) {
						return sharedPreferences.getFloat(key, (Float) defaultValue);
					}

					if (defaultValue instanceof Double) {
						Object value = sharedPreferences.getAll().get(key);
						return value != null ? value : defaultValue;
					}
				}
				// With a null default or one of another type, the raw stored object is returned,
				// which may be null.
				return sharedPreferences.getAll().get(key);
			}

		} else {
			// on a cache miss, load every stored entry not yet cached
			if (!this.getDataMap().containsKey(key)) {
				SharedPreferences sharedPreferences = this.getSharedPreferences();
				// If the file lacks the key nothing is loaded, and defaultValue is returned below.
				if (sharedPreferences.contains(key)) {
					Map<String, ?> prefData = sharedPreferences.getAll();
					for (Map.Entry<String, ?> entry : prefData.entrySet()) {
						if (!this.getDataMap().containsKey(entry.getKey())) {
							Object v = entry.getValue();

							if (this.getEncrypt() && v != null && v.toString().length() > 0) {
								v = this.decode(v.toString());
							}

							this.getDataMap().put(entry.getKey(), v);
							// Storing the same object in both maps lets commit skip the entry as
							// unchanged.
							this.getDirtyMap().put(entry.getKey(), v);
						}
					}
				}
			}

			// A key cached with a null value returns null here rather than defaultValue.
			if (this.getDataMap().containsKey(key)) {
				return this.getDataMap().get(key);
			}

			return defaultValue;
		}
	}
}
