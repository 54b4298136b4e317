/*
 * Verification-code entry panel. A VerifyCodeView collects the code, a 60-second VerifyCodeTimer
 * drives the resend link, and an error tip can be shown or hidden. Completed codes, resend clicks
 * and back clicks all go to an IInputVerifyCodeListener. The host calls startTime when a code is
 * sent and stopTime when the panel goes away. setTipText fills the line that tells the user where
 * the code was sent.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.utils.VerifyCodeTimer;

public class InputVerifyCodeView extends LinearLayout {

    private VerifyCodeView mVerifyCodeView;
    private TextView mPhoneNumTipView;
    private TextView mErrorTipView;
    private TextView mGetCodeView;
    private IInputVerifyCodeListener mListener;
    private VerifyCodeTimer countTimer;

    /**
     * Forwards the finished code, and clears the error tip as soon as the user deletes anything.
     */
    private final VerifyCodeView.InputCompleteListener input_listener = new VerifyCodeView.InputCompleteListener() {
        @Override
        public void inputComplete() {
            // Reads the code from VerifyCodeView at completion time rather than tracking each
            // keystroke.
            String code = mVerifyCodeView.getEditContent();
            if(mListener != null) {
                mListener.inputComplete(code);
            }
        }

        @Override
        public void deleteContent(boolean isDelete) {
            // Either visibility test is enough to hide the tip; nothing is done when it is already
            // hidden.
            if(mErrorTipView.isShown() || mErrorTipView.getVisibility() == View.VISIBLE) {
                setErrorTipVisible(false);
            }
        }
    };

    /**
     * While counting, the resend link shows the remaining seconds, is greyed out and cannot be
     * clicked. At the end it becomes clickable again, with a blue colour and a fixed label.
     */
    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {
        @Override
        public void onTick(int seconds_count) {
            mGetCodeView.setText("重新获取验证码 "+seconds_count+"s");
            // Clickability is cleared on every tick, so resend stays blocked for the whole
            // countdown.
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.GRAY);
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            mGetCodeView.setText("\u91cd\u53d1\u9a8c\u8bc1\u7801");
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(51, 180, 255));
        }
    };

    public InputVerifyCodeView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InputVerifyCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        mListener = listener;
    }

    private void initViews() {
        this.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(getContext()).inflate(ResouceUtils.getLayoutId(getContext(), "migame_wl_intput_vc"), this);
        mPhoneNumTipView = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "tv_phone_send_tip"));
        mErrorTipView = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "tv_verify_code_tips"));
        mGetCodeView = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "tv_phone_getcode"));
        ImageButton backButton = (ImageButton) view.findViewById(ResouceUtils.getViewId(getContext(), "btn_verify_code_back"));
        mVerifyCodeView = (VerifyCodeView) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_verifycode_edittext"));
        mVerifyCodeView.setInputCompleteListener(input_listener);

        // One timer is created per view, and its listener updates mGetCodeView.
        countTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
        countTimer.setVerifyCodeTimerListener(timer_listener);

        // The click only notifies the listener; starting the countdown is left to the host through
        // startTime.
        mGetCodeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(mListener != null) {
                    mListener.clickVerifyCode();
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(mListener != null) {
                    mListener.clickBackButton();
                }
            }
        });
    }

    /**
     * Does nothing after stopTime, because stopTime drops the timer.
     */
    public void startTime() {
        if(countTimer != null) {
            countTimer.start();
        }
    }

    /**
     * Cancels the timer and sets it to null, so the countdown cannot be restarted on this
     * instance.
     */
    public void stopTime() {
        if(countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    /**
     * Formats the mp_tip_code_send string with the number as its argument; empty input clears the
     * line.
     */
    public void setTipText(String phoneNum) {
        if(!TextUtils.isEmpty(phoneNum)) {
            int res_id = ResouceUtils.getStringId(getContext(), "mp_tip_code_send");
            mPhoneNumTipView.setText(getResources().getString(res_id, phoneNum));
        } else {
            mPhoneNumTipView.setText("");
        }
    }

    public void setErrorTipVisible(boolean visible) {
        if(mErrorTipView != null) {
            mErrorTipView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Empty text keeps the previous message.
     */
    public void setErrorTipText(String text) {
        if(!TextUtils.isEmpty(text)) {
            mErrorTipView.setText(text);
        }
    }

    /**
     * Returns false when the tip view was not found.
     */
    public boolean isErrorTipVisible() {
        if(mErrorTipView != null) {
            return mErrorTipView.isShown() || mErrorTipView.getVisibility() == View.VISIBLE;
        }

        return false;
    }
}
