/*
 * Parses a notification grouping key and its description from a JSON object and passes them as a
 * Parcelable. Only from validates input: it returns null when the key is missing or empty, and the
 * description defaults to an empty string.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

/**
 * 알림 센터에서 Push 메시지를 그룹으로 보여주는데 사용되는 정보 모델 클래스
 */
public class GroupInfo implements Parcelable {
    private static final String TAG = GroupInfo.class.getSimpleName();

    @Nullable
    private String key;

    @Nullable
    private String description;

    /**
     * Private, so instances come only from from, after the key check, or from a Parcel.
     */
    private GroupInfo(@NonNull String key, @NonNull String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * Returns null for a null object or an empty key; {"key":"news"} with no description gives key
     * "news" and description "".
     */
    @Nullable
    public static GroupInfo from(@Nullable JSONObject group) {
        if (group == null) {
            return null;
        }

        String key = group.optString("key");
        if (TextUtils.isEmpty(key)) {
            PushLog.warn(TAG, "group.key is invalid : " + key);
            return null;
        }

        String description = group.optString("description");
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Override
    @NonNull
    public String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the key and then the description, the order the Parcel constructor reads them, so
     * adding a field means changing both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(description);
    }

    protected GroupInfo(Parcel in) {
        key = in.readString();
        description = in.readString();
    }

    public static final Parcelable.Creator<GroupInfo> CREATOR
            = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
