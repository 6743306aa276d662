/*
 * Reads the HTML styling switch of a push message from its style JSON and passes it as a
 * Parcelable; the flag decides whether the message title and body are parsed as HTML.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Rich Push 메시지에서 특정 스타일을 적용할 때 사용되는 정보 클래스
 */
public class StyleInfo implements Parcelable {
    private boolean useHtml;

    /**
     * Returns null only for a null object; a missing "useHtmlStyle" key gives false, so {}
     * produces a style with HTML off.
     */
    @Nullable
    public static StyleInfo from(@Nullable JSONObject style) {
        if (style == null) {
            return null;
        }

        return new StyleInfo(style.optBoolean("useHtmlStyle"));
    }

    private StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    @Override
    @NonNull
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtml + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the flag as 1 or 0 and reads it back as true only for 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(useHtml ? 1 : 0);
    }

    private StyleInfo(Parcel in) {
        useHtml = in.readInt() == 1;
    }

    public static final Parcelable.Creator<StyleInfo> CREATOR
            = new Parcelable.Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel in) {
            return new StyleInfo(in);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };
}
