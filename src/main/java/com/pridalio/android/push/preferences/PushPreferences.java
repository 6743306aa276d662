/*
 * Keeps push settings in SecurePreferences stores. One default store holds the app key, country,
 * language, did, service zone and user ID, and one store per push type holds that type's token and
 * consent flags. The process-wide instance comes from getInstance. Creating it first moves any
 * token, locale and consent left in the older SharedPreferences layout into these stores for the
 * "FCM" push type. Per-type stores are opened lazily and cached, so each push type maps to a
 * single SecurePreferences object for the instance's lifetime.
 */
package com.pridalio.android.push.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.common.SecurePreferences;
import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.PushAgreement;
import com.pridalio.android.push.PushLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preference store
 */
public final class PushPreferences {
    private static final String LOG_TAG = "a";

    /**
     * Created once by getInstance and never replaced, so the Context from the first call builds
     * the default store.
     */
    private static PushPreferences instance;

    private SecurePreferences defaultStore;

    /**
     * Cache of per-push-type stores keyed by the push type string and filled by getStore.
     */
    private Map<String, SecurePreferences> storesByName;

    private PushPreferences(@NonNull Context context) {
        this.defaultStore = new SecurePreferences(context, getDefaultPrefsName());
        // Must be assigned before migrateLegacy runs, because that method reads and writes
        // per-type stores through getStore.
        this.storesByName = new HashMap<>();

        migrateLegacy(context, "FCM");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The Context of later
     * calls is ignored here, though the per-type methods still use the one they are given.
     */
    public synchronized static PushPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }

        return instance;
    }

    /**
     * Opens the store the first time a push type is used and returns the same object afterwards;
     * the Context matters only on that first call.
     */
    private SecurePreferences getStore(@NonNull Context context, @NonNull String pushType) {
        if (!storesByName.containsKey(pushType)) {
            storesByName.put(pushType, new SecurePreferences(context, getPrefsName(pushType)));
        }

        return storesByName.get(pushType);
    }

    private String getDefaultPrefsName() {
        return "com.pridalio.PushCore.Preferences";
    }

    /**
     * For example, "FCM" gives "com.pridalio.PushCore.Preferences.FCM".
     */
    private String getPrefsName(@NonNull String pushType) {
        return "com.pridalio.PushCore.Preferences." + pushType;
    }

    /**
     * 이전 구조의 Preferences("toast.pushsdk" 및 "toast.pushsdk.{appKey}.{uid}@{pushType}")에 저장된
     * 토큰, 국가, 언어, 동의 정보를 새로운 구조로 옮기고, 옮긴 후에는 "toast.pushsdk.{appKey}.{uid}@{pushType}" 정보를 삭제함
     * FCM의 경우 이전 구조에서는 pushType이 GCM으로 저장되어 있음
     */
    private void migrateLegacy(@NonNull Context context, @NonNull String pushType) {
        // A non-empty token in the new store means there is nothing to move, so the method changes
        // nothing.
        String oldValue = getToken(context, pushType);

        // 이미 새로운 구조에 토큰 정보가 있을 때
        if (!StringUtil.isNullOrEmpty(oldValue)) {
            return;
        }

        SharedPreferences pushsdkStore;
        pushsdkStore = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);

        // Legacy data is looked for only when the shared legacy store holds both appKey and uid,
        // because both are part of the per-user store name.
        String appKey = pushsdkStore.getString("appKey", null);
        String userId = pushsdkStore.getString("uid", null);

        if (StringUtil.isNullOrEmpty(appKey) || StringUtil.isNullOrEmpty(userId)) {
            return;
        }

        // Example: appKey "K", uid "U" and push type "FCM" give "toast.pushsdk.K.U@GCM"; any other
        // push type keeps its own name.
        String storeName = "toast.pushsdk." + appKey + "." + userId + "@";
        storeName += "FCM".equals(pushType) ? "GCM" : pushType;

        SharedPreferences store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String token = store.getString("token", null);

        // Without a legacy token nothing is copied, so country, language and consent stay behind
        // as well.
        if (StringUtil.isNullOrEmpty(token)) {
            return;
        }

        // Written first, so if migration stops partway the next run finds this token and does not
        // migrate again.
        setToken(context, pushType, token);

        String country = store.getString("country", null);

        if (country != null) {
            // Country and language go to the default store, which all push types share.
            setCountry(country);
        }

        String language = store.getString("language", null);

        if (language != null) {
            setLanguage(language);
        }

        // A consent flag missing from the legacy store is read as false.
        PushAgreement agreement = PushAgreement
                .newBuilder(store.getBoolean("isNotificationAgreement", false))
                .setAdAgreement(store.getBoolean("isAdAgreement", false))
                .setNightAdAgreement(store.getBoolean("isNightAdAgreement", false))
                .build();

        setAgreement(context, pushType, agreement);

        // Legacy data clear
        store.edit().clear().apply();
    }

    @Nullable
    public PushAgreement getAgreement(@NonNull Context context, @NonNull String pushType) {
        // Stored as a small JSON string; an absent or empty value means no consent was saved for
        // this push type and yields null.
        String json = getStore(context, pushType).getString("agreement", null);

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing key throws JSONException, so a partly written entry also yields null
            // rather than default flags.
            boolean isNotificationAgreement = jsonObject.getBoolean("allow-notifications");
            boolean isAdAgreement = jsonObject.getBoolean("allow-advertisements");
            boolean isNightAgreement = jsonObject.getBoolean("allow-night-advertisements");

            return PushAgreement
                    .newBuilder(isNotificationAgreement)
                    .setAdAgreement(isAdAgreement)
                    .setNightAdAgreement(isNightAgreement)
                    .build();
        } catch (JSONException e) {
            PushLog.error(LOG_TAG, "fail to get agreements from preferences", e);

            return null;
        }
    }

    /**
     * Replaces the whole entry. The key names used here must match the ones getAgreement reads.
     */
    public void setAgreement(@NonNull Context context, @NonNull String pushType, @NonNull PushAgreement agreement) {
        boolean isNotificationAgreement = agreement.isNotificationAgreement();
        boolean isAdAgreement = agreement.isAdAgreement();
        boolean isNightAgreement = agreement.isNightAdAgreement();

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject()
                    .put("allow-notifications", isNotificationAgreement)
                    .put("allow-advertisements", isAdAgreement)
                    .put("allow-night-advertisements", isNightAgreement);
        } catch (JSONException e) {
            PushLog.error(LOG_TAG, "fail to put agreements to preferences", e);
            // On failure nothing is written and the previous agreement stays in place.
            return;
        }

        String json = jsonObject.toString();
        getStore(context, pushType).putString("agreement", json);
    }

    @Nullable
    public String getAppKey() {
        // This class only reads app-key and has no setter for it.
        return defaultStore.getString("app-key", null);
    }

    @Nullable
    public String getCountry() {
        return defaultStore.getString("country", null);
    }

    public void setCountry(@NonNull String country) {
        defaultStore.putString("country", country);
    }

    @Nullable
    public String getDid() {
        return defaultStore.getString("did", null);
    }

    public void setDid(@NonNull String did) {
        defaultStore.putString("did", did);
    }

    @Nullable
    public String getLanguage() {
        return defaultStore.getString("language", null);
    }

    public void setLanguage(@NonNull String language) {
        defaultStore.putString("language", language);
    }

    @Nullable
    public ServiceZone getServiceZone() {
        // An empty or absent value returns null without calling ServiceZone.parse; otherwise parse
        // is given ServiceZone.REAL as its second argument.
        String serviceZone = defaultStore.getString("service-zone", null);
        if (TextUtils.isEmpty(serviceZone)) {
            return null;
        }

        return ServiceZone.parse(serviceZone, ServiceZone.REAL);
    }

    @Nullable
    public String getToken(@NonNull Context context, @NonNull String pushType) {
        return getStore(context, pushType).getString("token", null);
    }

    public void setToken(@NonNull Context context, @NonNull String pushType, @Nullable String token) {
        SecurePreferences store = getStore(context, pushType);

        // token이 null인 경우는 삭제
        if (token == null) {
            store.remove("token");
            return;
        }

        store.putString("token", token);
    }

    @Nullable
    public String getUserId() {
        // Read-only here like the app key; this class has no setter for it.
        return defaultStore.getString("user-id", null);
    }
}
