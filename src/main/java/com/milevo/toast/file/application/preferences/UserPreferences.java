/*
 * Keeps the signed-in user's record, user number, login access token and a device id received from
 * the server in one named preferences store, reached only through static getters and setters.
 * Every accessor goes through getInstance with AppApplication.context, so that context must be set
 * before the first call. The first call builds the one shared instance, and every later call
 * reuses it.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;

import androidx.annotation.Nullable;

import com.milevo.toast.file.application.AppApplication;

public class UserPreferences extends BasePreferences {
    private static BasePreferences instance;

    private UserPreferences(Context context, String name) {
        super(context, name, true);
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static BasePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferences(context, "com.milevo.toast.file.pref.user");
        }

        return instance;
    }

    public static void clearAll() {
        getInstance(AppApplication.context).clear();
    }

    // private
    private static final String PREF_USER = "PREF_USER";
    private static final String PREF_USER_NO = "PREF_USER_NO";
    private static final String PREF_LOGIN_ACCESS_TOKEN = "PREF_LOGIN_ACCESS_TOKEN";

    // 서버로부터 받은 id
    private static final String PREF_DEVICES_ID_FROM_SERVER = "PREF_DEVICES_ID_FROM_SERVER";

    // get
    public static String getUser() {
        return getInstance(AppApplication.context).getString(PREF_USER, null);
    }

    public static long getUserNo() {
        // -1 is what callers get when no user number has been stored.
        return getInstance(AppApplication.context).getLong(PREF_USER_NO, -1);
    }

    public static String getLoginAccessToken() {
        return getInstance(AppApplication.context).getString(PREF_LOGIN_ACCESS_TOKEN, null);
    }

    public static String getDevicesIdFromServer() {
        return getInstance(AppApplication.context).getString(PREF_DEVICES_ID_FROM_SERVER, null);
    }

    // set
    public static void setUser(String user) {
        getInstance(AppApplication.context).putString(PREF_USER, user);
    }

    public static void setUserNo(long userNo) {
        getInstance(AppApplication.context).putLong(PREF_USER_NO, userNo);
    }

    public static void setLoginAccessToken(@Nullable String loginAccessToken) {
        BasePreferences userPreferences = getInstance(AppApplication.context);
        // A null token deletes the key instead of storing null, so getLoginAccessToken then falls
        // back to its null default.
        if (loginAccessToken == null) {
            userPreferences.remove(PREF_LOGIN_ACCESS_TOKEN);
        } else {
            userPreferences.putString(PREF_LOGIN_ACCESS_TOKEN, loginAccessToken);
        }
    }

    public static void setDevicesIdFromServer(String deviceId) {
        getInstance(AppApplication.context).putString(PREF_DEVICES_ID_FROM_SERVER, deviceId);
    }
}
