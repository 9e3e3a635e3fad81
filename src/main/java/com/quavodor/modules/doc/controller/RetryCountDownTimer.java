/*
 * Wraps Android's CountDownTimer to report each tick as whole seconds remaining, and the end of
 * the wait, to one optional callback.
 */
package com.quavodor.modules.doc.controller;

import android.os.CountDownTimer;

public class RetryCountDownTimer extends CountDownTimer {

    private OnFinishCallBack onFinishCallBack;
    private long millisInFuture;

    public RetryCountDownTimer(long millisInFuture, long countDownInterval, OnFinishCallBack onFinishCallBack) {
        super(millisInFuture, countDownInterval);
        this.onFinishCallBack = onFinishCallBack;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null callback makes ticks no-ops. Seconds are truncated, so 4500 ms left reports 4.
        if (onFinishCallBack != null)
            onFinishCallBack.onTick((int)millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        // Also skipped when no callback was given.
        if (onFinishCallBack != null) {
            onFinishCallBack.onFinishRetryWaitTime();
        }
    }

    public interface OnFinishCallBack {
        void onFinishRetryWaitTime();

        void onTick(int secondsRemaining);
    }
}
