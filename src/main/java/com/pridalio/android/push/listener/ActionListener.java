package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * 특정 액션이 발생하였을 때 리스너.
 */
public interface ActionListener extends PushListener {

    /**
     * 액션이 발생하였을 때 호출 된다.
     *
     * @param action - 발생한 액션
     */
    void onAction(@NonNull PushAction action);
}
