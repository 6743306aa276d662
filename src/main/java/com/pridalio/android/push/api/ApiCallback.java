package com.pridalio.android.push.api;

import com.pridalio.android.push.ToastPushException;

/**
 * 비동기 호출 결과 받기 위한 콜백
 *
 * @param <T> 성공 시 반환 오브젝트 타입
 */
public interface ApiCallback<T> {
    /**
     * 비동기 호출이 성공 할 시 리턴 값이 리턴 되는 메소드
     *
     * @param t 리턴 오브젝트
     */
    void onSuccess(T t);

    /**
     * 비동기 호출이 실패 시에 호출 되는 메소드
     *
     * @param exception 푸시 패키지에서 지정한 에러 객체
     */
    void onFailure(ToastPushException exception);
}
