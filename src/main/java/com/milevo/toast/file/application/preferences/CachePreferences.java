/*
 * Holds one map of string keys to string values as a single JSON string under
 * PREF_TEMP_ARCHIVE_MAP. Callers read the whole map with getTempArchiveMap, change it, and write
 * the whole map back with setTempArchiveMap.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Encrypted store "com.milevo.toast.file.pref.cache", kept apart from the main app store.
 */
public class CachePreferences extends BasePreferences {
    private static CachePreferences instance = null;

    private CachePreferences(Context context) {
        super(context, "com.milevo.toast.file.pref.cache", true);
    }

    /**
     * Only the first call's context is used. Later calls return the stored instance.
     */
    public static CachePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new CachePreferences(context);
        }
        return instance;
    }

    /**
     * LinkedHashMap keeps entries in the order keys() yields them. An unset key gives an empty
     * map. A non-string value fails the cast, is logged, and ends the loop with only the entries
     * read so far.
     */
    public static LinkedHashMap<String, String> getTempArchiveMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            String jsonString = getInstance(AppApplication.appContext).getString("PREF_TEMP_ARCHIVE_MAP", new JSONObject().toString());
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = (String) jsonObject.get(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            BaseLog.d("getTempArchiveMap Exception: " + e);
        }
        return map;
    }

    /**
     * Removes the store key equal to the given path. The JSON map under PREF_TEMP_ARCHIVE_MAP is
     * not changed by this call.
     */
    public static void removeTempArchive(String tempArchiveFolderPath) {
        getInstance(AppApplication.appContext).remove(tempArchiveFolderPath);
    }

    public static void setTempArchiveMap(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        getInstance(AppApplication.appContext).putString("PREF_TEMP_ARCHIVE_MAP", jsonObject.toString());
    }
}
