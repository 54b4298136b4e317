/*
 * Wraps CountDownTimer so a listener receives the whole seconds left on each tick, plus a call
 * when the countdown ends. COUNT_LENGTH and COUNT_INTERVAL give a 60-second countdown that ticks
 * once per second.
 */
package com.peldadex.sdk.module.login.utils;

import android.os.CountDownTimer;

public class VerifyCodeTimer extends CountDownTimer {
    public static final int COUNT_LENGTH = 60 * 1000;
    public static final int COUNT_INTERVAL  = 1000;

    private OnVerifyCodeTimerListener mListener;

    public interface OnVerifyCodeTimerListener {
        void onTick(int seconds_count);
        void onFinish();
    }

    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }


    public void setVerifyCodeTimerListener(OnVerifyCodeTimerListener listener) {
        mListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds the remaining milliseconds to seconds, then subtracts one. A tick at 59,998 ms
        // gives round(59.998) = 60, minus 1 = 59, so the first tick reports 59 rather than 60.
        int seconds_count = (int) (Math.round(millisUntilFinished / (double)1000)  - 1);
        // Without a listener, ticks and the finish call are dropped silently.
        if(mListener != null) {
            mListener.onTick(seconds_count);
        }
    }

    @Override
    public void onFinish() {
        if(mListener != null) {
            mListener.onFinish();
        }
    }
}
