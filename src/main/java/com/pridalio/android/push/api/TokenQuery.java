package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 기기 토큰 조회용 요청 객체
 */
public class TokenQuery {
    /**
     * Token and push type are set only in the constructor.
     */
    private String token;

    private String pushType;

    /**
     * 쿼리 생성자
     *
     * @param token 조회 할 기기 토큰
     * @param pushType 기기 토큰 유형
     */
    public TokenQuery(@NonNull String token, @NonNull String pushType) {
        this.token = token;
        this.pushType = pushType;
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
     * 기기 토큰 조회용 객체를 JSON 형식의 String으로 변환하는 메소드
     *
     * @return JSON 형식의 String
     */
    @Override
    @NonNull
    public String toString() {
        // Used as the request text in failure logs, indented by two spaces.
        try {
            return new JSONObject()
                    .put("token", token)
                    .put("pushType", pushType)
                    .toString(2);
        } catch (JSONException e) {
            // Falls back to the default Object representation if JSON building fails.
            return super.toString();
        }
    }
}
