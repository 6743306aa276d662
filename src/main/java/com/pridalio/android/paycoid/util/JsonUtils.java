/*
 * Converts between JSON and Java objects. Gson turns a token list and default Provision and Terms
 * models into request trees, and each of these builders returns null when the tree has the wrong
 * shape. The org.json readers turn objects into strings, a Hashtable, Maps and Lists, with toMap
 * and toList recursing through fromJson to convert nested objects and arrays.
 */
package com.pridalio.android.paycoid.util;

import android.accounts.Account;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.auth.PaycoIdInstance;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.user.Provision;
import com.pridalio.android.paycoid.model.user.Terms;
import com.pridalio.android.paycoid.model.user.TokenInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Lists client-id and token pairs, one per non-null account in the set, preceded by the
     * current instance's access token when isAliasAccount is true; an empty set with false yields
     * an empty array.
     */
    public static JsonArray getDeleteTokenListByJson(HashSet<Account> accountHashSet, boolean isAliasAccount) {

        List<TokenInfo> tokenInfoList = new ArrayList<TokenInfo>();

        if (isAliasAccount) {
            tokenInfoList.add(
                    new TokenInfo(PaycoIdConfig.getClientId(), PaycoIdInstance.getInstance().getAccessToken())
            );
        }

        for (Account account : accountHashSet) {

            if (account != null) {
                tokenInfoList.add(
                        new TokenInfo(PaycoIdConfig.getSimpleClientId(),
                                AccountHelper.getToken(account.name))
                );
            }
        }

        Type listType = new TypeToken<List<TokenInfo>>() {
        }.getType();

        JsonElement jsonResult = new Gson().toJsonTree(tokenInfoList, listType);

        if (!jsonResult.isJsonArray()) {
            return null;
        }

        return jsonResult.getAsJsonArray();
    }

    /**
     * A missing key gives an empty string, and a literal null in any letter case is also mapped to
     * an empty string.
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        String jsonValue = jsonObject.optString(key);

        return jsonValue == null || "null".equalsIgnoreCase(jsonValue) ? "" : jsonValue;
    }

    /**
     * Serializes a freshly constructed Provision, so the output holds only what its constructor
     * sets; getTermsByJson does the same for Terms.
     */
    public static JsonObject getProvisionByJson() {
        Provision datum = new Provision();

        Type t = new TypeToken<Provision>() {
        }.getType();

        JsonElement jsonResult = new Gson().toJsonTree(datum, t);

        if (!jsonResult.isJsonObject()) {
            return null;
        } else {
            return jsonResult.getAsJsonObject();
        }
    }

    public static JsonObject getTermsByJson() {
        Terms emptyDatum = new Terms();

        Type t = new TypeToken<Terms>() {
        }.getType();

        JsonElement jsonResult = new Gson().toJsonTree(emptyDatum, t);

        if (!jsonResult.isJsonObject()) {
            return null;
        } else {
            return jsonResult.getAsJsonObject();
        }
    }

    /**
     * Blank input returns an empty table. Input that fails to parse, or parses to something other
     * than an object, is logged and returns the entries added so far.
     */
    public static Hashtable<String, String> makeHashtableByJsonStr(String jsonString) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        String key;
        try {
            if (StringUtils.isBlank(jsonString)) {
                return result;
            }
            JSONObject obj = (JSONObject) new JSONTokener(jsonString).nextValue();
            Iterator<String> jsonItor = obj.keys();

            while (jsonItor.hasNext()) {
                key = jsonItor.next();
                // getString turns numbers and booleans into text, so 5 becomes "5".
                result.put(key, obj.getString(key));
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns null for a missing key or an explicit JSON null, unlike getJsonString, which returns
     * an empty string.
     */
    @Nullable
    public static String optString(JSONObject object, String name) {
        if (object.isNull(name)) {
            return null;
        }
        return object.optString(name, null);
    }

    /**
     * JSONObject.NULL becomes null, objects and arrays go through toMap and toList, and other
     * values pass through unchanged.
     */
    private static Object fromJson(Object json) {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.opt(i)));
        }
        return list;
    }

    /**
     * A HashMap is used, so the key order of the JSON object is not kept.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keySetIterator = object.keys();
        while (keySetIterator.hasNext()) {
            String key = keySetIterator.next();
            map.put(key, fromJson(object.opt(key)));
        }
        return map;
    }
}
