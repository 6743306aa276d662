package com.milevo.toast.file.common.util;

import android.os.CountDownTimer;

import androidx.annotation.MainThread;

/**
 * One shared timer. start cancels any running timer and replaces the listener, so only the latest
 * caller is notified. CountDownTimer calls back on the thread that created it.
 */
@MainThread
public final class TimerUtil {

    private final static TimerUtil INSTANCE = new TimerUtil();

    private CountDownTimer timer;

    private OnTimerListener listener;

    public interface OnTimerListener {
        void onFinish();

        void onTick(long millisUntilFinished);
    }


    public static TimerUtil getInstance() {
        return INSTANCE;
    }

    public void start(long millisInFuture, long countDownInterval, OnTimerListener listener) {
        // 기존에 Timer이 진행 중이라면 우선 취소한다.
        // Previous 취소
        if (this.timer != null) this.timer.cancel();
        this.listener = listener;

        this.timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (TimerUtil.this.listener != null)
                    TimerUtil.this.listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer.cancel();
                OnTimerListener finished = TimerUtil.this.listener;
                // Cleared before notifying, so a later cancel or start never reaches the old
                // listener.
                TimerUtil.this.listener = null;
                if (finished != null) {
                    finished.onFinish();
                }
            }
        }.start();
    }

    public void cancel() {
        // Previous 취소
        if (this.timer != null) this.timer.cancel();
        this.listener = null;
    }
}
