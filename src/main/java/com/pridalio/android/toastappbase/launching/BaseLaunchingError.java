package com.pridalio.android.toastappbase.launching;

/**
 * Launching 기능 수행 중 발생할 수 있는 각 에러 케이스를 나타내는 클래스
 *
 */
public enum BaseLaunchingError {
    /**
     * Codes 400 to 500 match HTTP status codes. The values -1, 601 and 700 are not HTTP statuses.
     */
    NetworkError(-1, "네트워크 관련 에러"),
    BadRequest(400, "잘못된 요청일 경우"),
    Unauthorized(401, "유효하지 않은 App Key일 경우"),
    NotFound(404, "요청한 리소스를 찾을 수 없는 경우"),
    InternalServerError(500, "서버 내부적인 오류로, 관리자에게 문의 바람"),
    ParsingError(601, "응답 데이터 파싱 에러"),
    UnknownError(700, "알수 없는 에러.");

    /**
     * 에러 코드
     */
    private int code;

    /**
     * 디버깅을 위한 디버그 메시지.
     */
    private String msg;

    /**
     * BaseLaunchingError 생성자.
     *
     * @param code 에러 코드값.
     * @param msg 디버깅을 위한 디버그 메시지.
     */
    BaseLaunchingError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * BaseLaunchingError의 에러 코드값을 반환한다.
     *
     * @return 코드값
     */
    public int getCode() {
        return code;
    }

    /**
     * BaseLaunchingError의 메시지를 반환한다.
     *
     * @return 메시지
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Enum constants are shared, so a new message set here is seen by every later user of the same
     * constant.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BaseLaunchingError(code="+this.getCode()+", msg="+this.getMsg()+")";
    }

}
