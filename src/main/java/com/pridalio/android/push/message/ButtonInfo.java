/*
 * Parses a rich push button from a JSON object into a type, label, link and hint, and passes it
 * between components as a Parcelable. The static from method is the only entry point that
 * validates input. It returns null for unknown types and empty names, so callers can drop bad
 * entries. The nested enum maps the wire string to a type and falls back to UNKNOWN. The Parcel
 * constructor reuses that mapping, so a bad parceled type string also becomes UNKNOWN instead of
 * throwing.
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
 * 다양한 Rich Push 버튼을 표시를 위해 사용되는 정보 모델 클래스
 */
public class ButtonInfo implements Parcelable {
    private static final String TAG = ButtonInfo.class.getSimpleName();

    @NonNull
    private ButtonType buttonType;

    @Nullable
    private String name;

    @Nullable
    private String link;

    @Nullable
    private String hint;

    private ButtonInfo(@NonNull ButtonType buttonType, @NonNull String name,
                       @Nullable String link, @Nullable String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    /**
     * Returns null for a null object, an unknown or missing buttonType, or an empty name. Link and
     * hint are optional and come back from optString as empty strings when absent; for example,
     * {"buttonType":"DISMISS","name":"Close"} gives link and hint of "".
     */
    @Nullable
    public static ButtonInfo from(@Nullable JSONObject button) {

        if (button == null) {
            return null;
        }

        ButtonType buttonType = ButtonType.from(button.optString("buttonType"));
        if (buttonType == ButtonType.UNKNOWN) {
            PushLog.warn(TAG, "button.buttonType is unknown");
            return null;
        }

        String name = button.optString("name");
        if (TextUtils.isEmpty(name)) {
            PushLog.warn(TAG, "button.name is invalid : " + name);
            return null;
        }

        String link = button.optString("link");
        String hint = button.optString("hint");

        return new ButtonInfo(buttonType, name, link, hint);
    }

    @NonNull
    public ButtonType getButtonType() {
        return buttonType;
    }

    @Nullable
    public String getHint() {
        return hint;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Override
    @NonNull
    public String toString() {
        return "ButtonInfo{" +
                "buttonType=" + buttonType.name() +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type by its enum name and then the three strings; the Parcel constructor must
     * read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buttonType.name());
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(hint);
    }

    protected ButtonInfo(Parcel in) {
        buttonType = ButtonType.from(in.readString());
        name = in.readString();
        link = in.readString();
        hint = in.readString();
    }

    public static final Parcelable.Creator<ButtonInfo> CREATOR
            = new Parcelable.Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel in) {
            return new ButtonInfo(in);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };

    public enum ButtonType {
        UNKNOWN,
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS;

        private final static String TAG = ButtonType.class.getSimpleName();

        /**
         * Uses valueOf on the exact, case-sensitive constant name, so "REPLY" maps to REPLY while
         * "reply" or "SHARE" is logged and mapped to UNKNOWN; null or empty input also gives
         * UNKNOWN.
         */
        @NonNull
        public static ButtonType from(@Nullable String source) {
            if (TextUtils.isEmpty(source)) {
                PushLog.warn(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
                return UNKNOWN;
            }

            try {
                return ButtonType.valueOf(source);
            } catch (IllegalArgumentException e) {
                PushLog.error(TAG, "Invalid richMessage.buttons.buttonType=" + source, e);
                return UNKNOWN;
            }
        }
    }
}
