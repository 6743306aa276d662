package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * When dispatched through PushListenerRegistry, this is called on the main thread.
 */
public interface MessageReceiveListener extends PushListener {

    /**
     * 푸시 메시지를 받았을 때 호출 된다.
     *
     * @param message - 푸시 메시지
     * @param isForeground - 앱 실행 중
     */
    void onMessageReceived(@NonNull ToastPushMessage message, boolean isForeground);
}
