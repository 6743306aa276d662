/*
 * Stores Parcelable objects as JSON text under caller-chosen keys, with JsonUtil converting in
 * both directions, in a store whose constructor passes true as the third argument. Writing null
 * removes the key, and clearAll empties this store alone.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;
import android.os.Parcelable;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.network.JsonUtil;

public class ParcelablePreferences extends BasePreferences {
  private static BasePreferences instance = null;

  private ParcelablePreferences(Context context, String name) {
    super(context, name, true);
  }

  public static BasePreferences getInstance(Context context) {
    if (instance == null) {
      instance = new ParcelablePreferences(context, "com.milevo.toast.file.pref.parcelable");
    }
    return instance;
  }

  public static void setParcelable(String key, Parcelable object) {
    if (object != null) {
      getInstance(AppApplication
          .appContext).putString(key, JsonUtil.toJson(object));
    } else {
      removeParcelable(key);
    }
  }

  public static void removeParcelable(String key) {
    getInstance(AppApplication.appContext).remove(key);
  }

  /**
   * Reads null when the key is absent and leaves handling of that null, or of any stored JSON, to
   * fromJsonSafe.
   */
  public static <T extends Parcelable> T getParcelable(String key, Class<T> classOfT) {
    String json = getInstance(AppApplication.appContext).getString(key, null);
    return JsonUtil.fromJsonSafe(json, classOfT);
  }

  public static void clearAll() {
    getInstance(AppApplication.appContext).clear();
  }
}
