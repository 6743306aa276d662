/*
 * Holds the device token, push type, consent flags and locale details sent when registering a
 * device, and turns them into the JSON body that ApiClient.register posts. Instances come only
 * from newBuilder(token) followed by the setters and build, and the constructor copies every
 * Builder field as it is. Nothing checks that the setters were called, so unset fields stay null.
 * toJson supplies the request body and toString supplies failure logs, and both use the same keys.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushAgreement;
import com.pridalio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 기기 토큰 등록용 요청 객체
 */
public class RegisterRequest {
    /**
     * Tag passed to PushLog.error when toJson fails.
     */
    private static final String LOG_TAG = "f";

    /**
     * The only optional field: it is written to JSON under "oldToken" only when it is not null.
     */
    @Nullable
    private String oldToken;

    @NonNull
    private String token;

    /**
     * Must be set before toJson or toString runs, because both call its getters; a null agreement
     * throws NullPointerException there, which their JSONException handlers do not catch.
     */
    @NonNull
    private PushAgreement agreement;

    @NonNull
    private String pushType;

    @NonNull
    private String timezoneId;

    @NonNull
    private String uid;

    @NonNull
    private String country;

    @NonNull
    private String language;

    @NonNull
    private String deviceId;


    /**
     * Collects values without validation. Each setter returns the builder so calls can be chained,
     * and build accepts any subset of fields being set.
     */
    public static class Builder {
        private String oldToken;
        private String token;
        private PushAgreement agreement;
        private String pushType;
        private String timezoneId;
        private String uid;
        private String country;
        private String language;
        private String deviceId;

        /**
         * Private, so the token always comes in through newBuilder.
         */
        private Builder(@NonNull String token) {
            this.token = token;
        }

        public Builder setAgreement(@NonNull PushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        public Builder setOldToken(@Nullable String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        /**
         * Each call makes a new RegisterRequest from the builder's current values, so one builder
         * can yield several requests.
         */
        public RegisterRequest build() {
            return new RegisterRequest(this);
        }

        public Builder setPushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setTimezoneId(@NonNull String timezoneId) {
            this.timezoneId = timezoneId;
            return this;
        }

        public Builder setUid(@NonNull String uid) {
            this.uid = uid;
            return this;
        }
        public Builder setCountry(@NonNull String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(@NonNull String language) {
            this.language = language;
            return this;
        }

        public Builder setDeviceId(@NonNull String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
    }

    /**
     * 기기 토큰 등록용 Builder 객체 생성 메소드
     *
     * @param token 토큰 등록에 사용 할 기기 토큰
     * @return Builder 객체
     */
    public static Builder newBuilder(String token) {
        return new Builder(token);
    }

    /**
     * 기기 토큰을 반환하는 메소드
     *
     * @return 기기 토큰
     */
    @NonNull
    public String getToken() {
        return this.token;
    }

    /**
     * 기기 토큰 유형을 반환하는 메소드
     *
     * @return 기기 토큰 유형
     */
    @NonNull
    public String getPushType() {
        return this.pushType;
    }

    /**
     * 기기 토큰 등록용 객체를 JSON 객체 형식으로 변환하는 메소드
     * @return JSON 객체
     */
    @Nullable
    public JSONObject toJson() {
        try {
            // JSONObject.put removes the key when the value is null, so a string field the Builder
            // never set is left out of the body rather than sent as null.
            JSONObject json = new JSONObject()
                    .put("token", token)
                    .put("isNotificationAgreement", agreement.isNotificationAgreement())
                    .put("isAdAgreement", agreement.isAdAgreement())
                    .put("isNightAdAgreement", agreement.isNightAdAgreement())
                    .put("pushType", pushType)
                    .put("timezoneId", timezoneId)
                    .put("uid", uid)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);

            if (oldToken != null) {
                json.put("oldToken", oldToken);
            }

            return json;
        } catch (JSONException e) {
            PushLog.error(LOG_TAG, "fail to convert json object", e);
        }

        // Reached only after a JSONException; ApiClient.register then fails with code -2 and sends
        // nothing.
        return null;
    }

    /**
     * 기기 토큰 등록용 객체를 JSON 형식의 String으로 변환하는 메소드
     *
     * @return JSON 형식의 String
     */
    @Override
    public String toString() {
        try {
            // Same keys as toJson, including the conditional oldToken, but rendered with two-space
            // indentation for logs.
            JSONObject json = new JSONObject()
                    .put("token", token)
                    .put("isNotificationAgreement", agreement.isNotificationAgreement())
                    .put("isAdAgreement", agreement.isAdAgreement())
                    .put("isNightAdAgreement", agreement.isNightAdAgreement())
                    .put("pushType", pushType)
                    .put("timezoneId", timezoneId)
                    .put("uid", uid)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);

            if (oldToken != null) {
                json.put("oldToken", oldToken);
            }

            return json.toString(2);
        } catch (JSONException e) {
            // Falls back to Object.toString, so a JSON error yields the class name and hash code
            // instead of an exception.
            return super.toString();
        }
    }

    /**
     * Builder setters called after build change only the builder's fields and do not reach this
     * request.
     */
    private RegisterRequest(@NonNull Builder builder) {
        this.oldToken = builder.oldToken;
        this.token = builder.token;
        this.agreement = builder.agreement;
        this.pushType =builder.pushType;
        this.timezoneId = builder.timezoneId;
        this.uid = builder.uid;
        this.country = builder.country;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }
}
