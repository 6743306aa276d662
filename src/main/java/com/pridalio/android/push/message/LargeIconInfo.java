/*
 * Holds the source of a notification's large icon, parsed from a JSON object and passed between
 * components as a Parcelable. The from factory returns null unless the source is non-empty, so any
 * instance built from JSON has a source.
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
 * 알림 메시지에 보여줄 큰 아이콘 표시를 위해 사용되는 정보 모델 클래스
 */
public class LargeIconInfo implements Parcelable {
    private static final String TAG = LargeIconInfo.class.getSimpleName();

    @Nullable
    private String source;

    /**
     * Private, so JSON input reaches an instance only through the check in from.
     */
    private LargeIconInfo(@Nullable String source) {
        this.source = source;
    }

    /**
     * Returns null for a null object or a missing or empty "source"; {"source":"icon.png"} yields
     * an instance with that source.
     */
    @Nullable
    public static LargeIconInfo from(@Nullable JSONObject largeIcon) {
        if (largeIcon == null) {
            return null;
        }

        String source = largeIcon.optString("source");
        if (TextUtils.isEmpty(source)) {
            PushLog.warn(TAG, "largeIcon.source is invalid : " + source);
            return null;
        }

        return new LargeIconInfo(source);
    }

    @Nullable
    public String getSource() {
        return source;
    }

    @Override
    @NonNull
    public String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the source string, matching the single read in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

    protected LargeIconInfo(Parcel in) {
        source = in.readString();
    }

    public static final Parcelable.Creator<LargeIconInfo> CREATOR
            = new Parcelable.Creator<LargeIconInfo>() {
        @Override
        public LargeIconInfo createFromParcel(Parcel in) {
            return new LargeIconInfo(in);
        }

        @Override
        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };
}
