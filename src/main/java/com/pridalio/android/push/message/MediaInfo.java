/*
 * Describes the image attached to a rich push message: a media type, a source and an expandable
 * flag, parsed from JSON and passed as a Parcelable. The from factory accepts an entry only when
 * the nested enum resolves the type to something other than UNKNOWN and the source is non-empty.
 * Parceling writes the type by its enum name. The Parcel constructor turns it back with valueOf,
 * so the written name must be an existing constant.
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
 * 이미지를 표시하는 다양한 Rich Push 메시지를 보여주기 위해 사용되는 정보 모델 클래스
 */
public class MediaInfo implements Parcelable {
    private static final String TAG = MediaInfo.class.getSimpleName();

    @NonNull
    private MediaType mediaType;

    @Nullable
    private String source;

    private boolean expandable;

    private MediaInfo(@NonNull MediaType mediaType, @Nullable String source, boolean expandable) {
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * Returns null for a null object, a type that resolves to UNKNOWN, or an empty source.
     * Expandable defaults to false when absent, so {"mediaType":"IMAGE","source":"a.jpg"} gives a
     * non-expandable image.
     */
    @Nullable
    public static MediaInfo from(@Nullable JSONObject media) {
        if (media == null) {
            return null;
        }

        MediaType mediaType = MediaType.from(media.optString("mediaType"));
        if (mediaType == MediaType.UNKNOWN) {
            PushLog.warn(TAG, "media.mediaType is unknown");
            return null;
        }

        String source = media.optString("source");
        if (TextUtils.isEmpty(source)) {
            PushLog.warn(TAG, "media.source is invalid : " + source);
            return null;
        }

        boolean expandable = media.optBoolean("expandable");

        return new MediaInfo(mediaType, source, expandable);
    }

    @Nullable
    public String getSource() {
        return source;
    }

    public boolean isExpandable() {
        return expandable;
    }

    @Override
    @NonNull
    public String toString() {
        return "MediaInfo{" +
                "mediaType='" + mediaType.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type, then the source, then the flag. The boolean is written as an int, 1 for
     * true and 0 for false, and read back as true only for 1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mediaType.name());
        parcel.writeString(source);
        parcel.writeInt(expandable ? 1 : 0);
    }

    protected MediaInfo(Parcel in) {
        mediaType = MediaType.valueOf(in.readString());
        source = in.readString();
        expandable = in.readInt() == 1;
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR
            = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public enum MediaType {
        UNKNOWN,
        IMAGE;

        private final static String TAG = MediaType.class.getSimpleName();

        /**
         * Calls valueOf with the exact constant name, so "IMAGE" resolves while "image", "VIDEO",
         * null or empty input is logged and returns UNKNOWN.
         */
        @NonNull
        public static MediaType from(@Nullable String source) {
            if (TextUtils.isEmpty(source)) {
                PushLog.warn(TAG, "richMessage.media.mediaType cannot null or empty.");
                return UNKNOWN;
            }

            try {
                return valueOf(source);
            } catch (IllegalArgumentException e) {
                PushLog.error(TAG, "richMessage.media.mediaType=" + source + " is not supported.",
                        e);
                return UNKNOWN;
            }
        }
    }
}
