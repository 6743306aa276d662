package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * 푸시 메시지를 클릭하였을 때 리스너.
 */
public interface MessageClickListener extends PushListener {

    /**
     * 푸시 메시지를 클릭하였을 때 호출 된다.
     *
     * @param message - 푸시 메시지
     */
    void onMessageClick(@NonNull ToastPushMessage message);
}
