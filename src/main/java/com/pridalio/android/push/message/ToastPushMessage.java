/*
 * Builds the app's unified push message from a push type, a title, a body and a string map of
 * extras. It pulls the id, badge, sound, click action, delivery receipt settings, style and rich
 * message out of that map. The style must be parsed before the title and body, because its HTML
 * flag decides whether they become styled text. When title, body and rich message all end up null,
 * the raw extras are logged through the push logger. The write and read methods for parceling must
 * keep the same field order.
 */
package com.pridalio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.m.PushLogger;
import com.pridalio.android.push.util.ResponseFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push 메시지를 통합된 형태로 사용하기 위한 모델 클래스
 */
public class ToastPushMessage implements Parcelable {
    @NonNull
    private final String messageId;

    @NonNull
    private final String pushType;

    @Nullable
    private final String receiptData;

    @Nullable
    private CharSequence title;

    @Nullable
    private CharSequence body;

    private int badgeNumber;

    @Nullable
    private String sound;

    @Nullable
    private String clickAction;

    private boolean analyticsEnabled;

    @Nullable
    private StyleInfo style;

    @Nullable
    private RichMessage richMessage;

    @NonNull
    private final Map<String, String> extras;

    /**
     * Keeps the given extras map itself. messageId becomes "" when absent. An absent badge gives
     * 0, and a present badge must be a decimal integer string because parseInt throws
     * NumberFormatException otherwise. messageDeliveryReceipt is true only for "true" in any
     * letter case, so an absent value or "1" means false.
     */
    public ToastPushMessage(
            @NonNull Context context,
            @NonNull String pushType,
            @Nullable CharSequence title,
            @Nullable CharSequence body,
            @NonNull Map<String, String> extras) {
        this.pushType = pushType;
        this.extras = extras;
        messageId = extras.containsKey("messageId") ? extras.get("messageId") : "";
        badgeNumber = extras.containsKey("badge") ? Integer.parseInt(extras.get("badge")) : 0;
        sound = extras.get("sound");
        clickAction = extras.get("clickAction");
        analyticsEnabled = Boolean.parseBoolean(extras.get("messageDeliveryReceipt"));
        receiptData = extras.get("messageDeliveryReceiptData");
        // Malformed style or rich message JSON is caught and leaves that field null. A bad value
        // then gives plain text or no rich content instead of failing the whole message.
        if (extras.containsKey("style")) {
            try {
                style = StyleInfo.from(new JSONObject(extras.get("style")));
            } catch (JSONException e) {
                // Nothing to do
            }
        }

        if (this.extras.containsKey("richMessage")) {
            try {
                richMessage = RichMessage.from(new JSONObject(this.extras.get("richMessage")));
            } catch (JSONException e) {
                // Nothing to do
            }
        }

        // Title and body are first turned into String, which drops any incoming spans. With HTML
        // on, "<b>Hi</b>" becomes a bold "Hi"; otherwise the tags stay as literal text.
        boolean useHtml = style != null && style.isUseHtml();
        if (title != null) {
            String value = title.toString();
            this.title = useHtml ? HtmlUtils.toSpanned(value) : value;
        }

        if (body != null) {
            String value = body.toString();
            this.body = useHtml ? HtmlUtils.toSpanned(value) : value;
        }

        // A rich message that parsed into an instance counts as content even if all its parts are
        // null.
        if (this.title == null && this.body == null && this.richMessage == null) {
            logEmptyContent(context, extras);
        }
    }

    /**
     * Converts each extra value with ResponseFormatter and puts it under its key. An entry whose
     * conversion or put throws JSONException is left out. The collected object is logged
     * pretty-printed under "receivedData".
     */
    private void logEmptyContent(
            @NonNull Context context,
            @NonNull Map<String, String> extras) {

        JSONObject body = new JSONObject();
        Iterator<Entry<String, String>> iterator = extras.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> extra = iterator.next();

            try {
                Object value = ResponseFormatter.toJsonObject(extra.getValue());
                body.put(extra.getKey(), value);
            } catch (JSONException e) {
                // Nothing to do
            }
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("receivedData", ResponseFormatter.toPrettyString(body));

        PushLogger.logPlain(context, "NOTIFICATION",
                "Receive empty title, empty body, and empty rich message",
                properties, null);
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Nullable
    public CharSequence getBody() {
        return body;
    }

    @Nullable
    public String getClickAction() {
        return clickAction;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @Nullable
    public String getReceiptData() {
        return receiptData;
    }

    @Nullable
    public RichMessage getRichMessage() {
        return richMessage;
    }

    @Nullable
    public String getSound() {
        return sound;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Null fields drop out because JSONObject.put removes a key whose value is null. Style,
     * richMessage and extras are written as their toString text, and the output is indented by two
     * spaces. On JSONException it falls back to the default Object string.
     */
    @Override
    @NonNull
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("messageId", messageId).put("pushType", pushType).put("title", title)
                    .put("body", body).put("badgeNumber", badgeNumber)
                    .put("sound", sound).put("clickAction", clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData).put("style", style)
                    .put("richMessage", richMessage).put("extras", extras);

            return json.toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Title and body go through TextUtils so their spans survive parceling; the Parcel constructor
     * reads the fields in exactly this order.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(pushType);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(body, dest, flags);
        dest.writeInt(badgeNumber);
        dest.writeString(sound);
        dest.writeString(clickAction);
        dest.writeInt(analyticsEnabled ? 1 : 0);
        dest.writeString(receiptData);
        dest.writeParcelable(style, flags);
        dest.writeParcelable(richMessage, flags);
        dest.writeMap(extras);
    }

    /**
     * A missing id becomes "" and a missing push type becomes "FCM"; extras are read into a new
     * HashMap.
     */
    protected ToastPushMessage(Parcel in) {
        String readMessageId = in.readString();
        messageId = readMessageId != null ? readMessageId : "";
        String readPushType = in.readString();
        pushType = readPushType != null ? readPushType : "FCM";
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        badgeNumber = in.readInt();
        sound = in.readString();
        clickAction = in.readString();
        analyticsEnabled = in.readInt() == 1;
        receiptData = in.readString();
        style = in.readParcelable(StyleInfo.class.getClassLoader());
        richMessage = in.readParcelable(RichMessage.class.getClassLoader());
        extras = new HashMap<>();
        in.readMap(extras, getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ToastPushMessage> CREATOR
            = new Parcelable.Creator<ToastPushMessage>() {
        @Override
        public ToastPushMessage createFromParcel(Parcel in) {
            return new ToastPushMessage(in);
        }

        @Override
        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };
}
