package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.util.ResponseFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast API의 응답 결과를 처리하기 위한 모델 클래스.
 */
public class ApiResult {

    private boolean successful;
    private int resultCode;
    private String resultMessage;
    /**
     * Set only when the response body could not be parsed.
     */
    private Throwable cause = null;

    /**
     * Toast API 요청 결과 응답을 받아 모델 객체를 생성한다.
     *
     * @param response Toast API 서버 응답
     */
    public ApiResult(@NonNull HttpResponse response) {
        // Only a successful HTTP response has its body parsed. Otherwise the result is code -4
        // with a formatted error message.
        if (response.isSuccessful()) {
            String body = response.getBody();

            try {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject header = jsonObject.getJSONObject("header");

                successful = header.getBoolean("isSuccessful");
                resultCode = header.getInt("resultCode");
                resultMessage = header.getString("resultMessage");
            } catch (JSONException e) {
                successful = false;
                resultCode = -3;
                resultMessage = e.getMessage();
                cause = e;
            }
        } else {
            successful = false;
            resultCode = -4;
            resultMessage = ResponseFormatter.formatError(response);
        }
    }

    /**
     * 내부 데이터를 JSON으로 표현한 객체를 문자열로 변환한다.
     *
     * @param indentSpaces 들여쓰기 크기
     * @return JSON을 문자열로 변환
     */
    public String toJsonString(int indentSpaces) {
        try {
            JSONObject json = new JSONObject()
                    .put("isSuccessful", successful)
                    .put("code", resultCode)
                    .put("message", resultMessage)
                    .put("cause", cause);

            // Zero or negative indentation gives compact single-line output.
            if (indentSpaces <= 0) {
                return json.toString();
            }

            return json.toString(indentSpaces);
        } catch (JSONException e) {
            return toFallbackString();
        }
    }

    /**
     * API 호출 성공 여부를 조회한다.
     *
     * @return 요청이 성공했을 경우 true, 실패했을 경우 false
     */
    public boolean isSuccessful() {
        // Success is decided only by resultCode being 0, not by the stored successful flag. Codes
        // -3 and -4 are therefore always failures.
        return resultCode == 0;
    }

    /**
     * 내부 데이터에 저장된 resultCode를 조회한다.
     *
     * @return 결과 코드
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 내부 데이터에 저장된 resultMessage를 조회한다.
     *
     * @return 결과 메시지
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * 내부 데이터에 저장된 cause를 조회한다.
     *
     * @return 예외가 발생하였을 때의 Throwable 객체. 예외가 발생하지 않았을 경우 null
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * Hand-built text used when the JSONObject in toJsonString cannot be built.
     */
    public String toFallbackString() {
        return "{\"isSuccessful\" : " + successful +
                ",\"code\" : " + resultCode +
                ",\"message\" : \"" + resultMessage + "\"" +
                ", \"cause\" : " + cause + "}";
    }

    @NonNull
    @Override
    public String toString() {
        return toJsonString(2);
    }
}
