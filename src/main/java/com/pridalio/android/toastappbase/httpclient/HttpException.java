package com.pridalio.android.toastappbase.httpclient;

/**
 * HTTP 에러 이벤트를 통지하기 위한 클래스
 *
 */
public class HttpException extends RuntimeException  {

    /**
     * HTTP status code
     */
    private final int code;

    /**
     * HTTP 응답 메시지
     */
    private final String message;

    /**
     * HttpException 생성자
     * @param response  HTTP 응답 결과
     */
    public HttpException(HttpResponse response) {
        // Nothing is passed to RuntimeException, so Throwable.getMessage() returns null. Callers
        // read the status text through message().
        this.code = response.getStatusCode();
        this.message = response.getStatusMessage();
    }

    /**
     * HTTP status code 반환
     * @return HTTP status code
     */
    public int code() {
        return code;
    }

    /**
     * HTTP response message 반환
     * @return HTTP response message
     */
    public String message() {
        return message;
    }

}
