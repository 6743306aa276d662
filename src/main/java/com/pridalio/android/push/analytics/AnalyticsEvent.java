/*
 * Holds one push analytics record (app key, service zone, push type, event type, receipt data and
 * a formatted date) as plain strings, so it can travel both in an Android Parcel and through Java
 * serialization into the event queue. Events come from Builder, which reads the app key and
 * service zone from PushPreferences, reads the push type and receipt data from a ToastPushMessage,
 * and stamps the date at build time. isValid gates an event before it is queued or uploaded.
 * toRequestBody turns a valid event into the JSON body sent to the server.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.preferences.PushPreferences;
import com.pridalio.android.push.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * The queue stores events through Java serialization, so changing this value makes events
     * already written to disk fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5648141905575776964L;
    private static final String LOG_TAG = AnalyticsEvent.class.getSimpleName();

    /**
     * Parcelable Creator
     */
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR = new Parcelable.Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            // Reads must follow the exact order of writeToParcel (app key, zone, push type, event
            // type, receipt, date); swapping two lines silently mixes up fields of the same String
            // type.
            String appKey = in.readString();
            String serviceZone = in.readString();
            String pushType = in.readString();
            String eventType = in.readString();
            String receiptData = in.readString();
            String date = in.readString();

            // A null or empty date here is replaced with the current time by the string
            // constructor, so mDate stays non-null.
            return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, date);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    @Nullable
    private final String mAppKey;
    @Nullable
    private final String mServiceZone;
    @Nullable
    private final String mPushType;
    @Nullable
    private final String mEventType;
    @Nullable
    private final String mReceiptData;
    /**
     * Already formatted by DateUtils, so parcelling and serializing carry the same text that
     * toRequestBody sends as eventDateTime.
     */
    @NonNull
    private final String mDate;

    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * Whether the event type is valid.
     *
     * @return {@code true} if the event type is valid, {@code false} otherwise.
     */
    public boolean isSupportEventType() {
        // Matching is exact and case-sensitive, so "opened" is rejected; a null event type is also
        // rejected.
        return (mEventType != null) && (mEventType.equals("OPENED") ||
                mEventType.equals("RECEIVED"));
    }

    /**
     * Whether the push type supports analytics.
     *
     * @return {@code true} if the push type supports analytics, {@code false} otherwise.
     */
    public boolean isSupportPushType() {
        return (mPushType != null) && (mPushType.equals("FCM"));
    }

    /**
     * Whether the push data for analytics is valid.
     *
     * @return {@code true} if the push data for analytics is valid, {@code false} otherwise.
     */
    public boolean isValid() {
        // Checks run in a fixed order and stop at the first failure, so only one warning is
        // logged; a missing key or zone means PushPreferences had no stored values when the
        // Builder ran.
        if ((mAppKey == null) || (mServiceZone == null)) {
            PushLog.warn(LOG_TAG, "ToastPush has never been initialized.");

            return false;
        }

        if (!isSupportEventType()) {
            PushLog.warn(LOG_TAG, "\"" + mEventType + "\" is an unknown event type.");

            return false;
        }

        if (!isSupportPushType()) {
            PushLog.warn(LOG_TAG, "Push type \"" + mPushType + "\" does not support analytics.");

            return false;
        }

        if (mReceiptData == null) {
            PushLog.warn(LOG_TAG, "Cannot find receipt data.");

            return false;
        }

        return true;
    }

    /**
     * Returns the request body for AnalyticsEvent.
     *
     * @return a request body for AnalyticsEvent.
     * @throws JSONException if the receipt data is not a valid JSON string.
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        // The receipt data is parsed and nested as a JSON object, not sent as a string, giving for
        // example {"event":"OPENED","eventDateTime":"…","messageDeliveryReceiptData":{…}}; receipt
        // text that is not a JSON object throws JSONException here.
        return new JSONObject().put("event", mEventType)
                .put("eventDateTime", mDate)
                .put("messageDeliveryReceiptData", new JSONObject(mReceiptData)).toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract that createFromParcel reads back; the two must change
        // together.
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // The zone is kept as its string value so the event stays a plain-string object;
        // EventUploader turns it back with ServiceZone.fromValue.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.getValue() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;
        // When the builder holds no date, the event takes the time of build, not the time it is
        // later sent.
        mDate = DateUtils.format(builder.date != null ? builder.date : new Date());
    }

    private AnalyticsEvent(@Nullable String appKey,
                           @Nullable String serviceZone,
                           @Nullable String pushType,
                           @Nullable String eventType,
                           @Nullable String receiptData,
                           @Nullable String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;
        // An empty string counts as missing too, so an event read with a blank date gets the
        // current time instead.
        mDate = TextUtils.isEmpty(date) ? DateUtils.format(new Date()) : date;
    }

    /**
     * The Builder class for AnalyticsEvent.
     */
    public static class Builder {
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @NonNull
        private String eventType;
        @Nullable
        private String pushType;
        @Nullable
        private String receiptData;
        @Nullable
        private Date date;

        /**
         * Creates Builder instance with the stored app key and service zone.
         */
        public Builder(@NonNull Context context, @NonNull String eventType) {
            // Key and zone come from stored preferences, so they may be null before the push SDK
            // is set up; isValid then rejects the event.
            PushPreferences pref = PushPreferences.getInstance(context);

            this.appKey = pref.getAppKey();
            this.serviceZone = pref.getServiceZone();
            this.eventType = eventType;
        }

        /**
         * Creates AnalyticsEvent from parameters in {@literal Builder}.
         *
         * @return the {@link AnalyticsEvent} instance.
         */
        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

        /**
         * AnalyticsEvent will be created from the {@link ToastPushMessage} instance.
         *
         * @param message Push message
         * @return Builder instance.
         */
        public Builder fromMessage(@NonNull ToastPushMessage message) {
            // Without this call the push type and receipt data stay null and the built event fails
            // isValid.
            this.pushType = message.getPushType();
            this.receiptData = message.getReceiptData();

            return this;
        }
    }
}
