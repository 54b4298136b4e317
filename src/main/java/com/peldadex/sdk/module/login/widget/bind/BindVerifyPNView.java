/*
 * A dialog view for the code sent to the phone being verified. It shows the number, a six-cell
 * VerifyCodeView, a close icon, and a get-code text that acts as the resend button, driven by a
 * VerifyCodeTimer. Pressing get-code starts the countdown and asks the listener to send a code.
 * The timer listener greys out and disables the button while counting and restores it when done. A
 * full six-character entry is passed to IInputVerifyCodeListener.inputComplete.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.utils.VerifyCodeTimer;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.VerifyCodeView;

public class BindVerifyPNView extends BaseDialogView {

    private VerifyCodeView mVerifyCodeView;
    private TextView mPhoneNumView;
    private TextView mGetCodeView;
    private ImageView mCloseView;
    /**
     * Created once in initViews. stopTime sets it to null, after which startTime does nothing for
     * this instance.
     */
    private VerifyCodeTimer mTimer;

    private IInputVerifyCodeListener mVerifyCodeListener;

    public BindVerifyPNView(Context context) {
        super(context);

        initViews();
    }

    public BindVerifyPNView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        this.mVerifyCodeListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        if (mPhoneNumView != null) {
            mPhoneNumView.setText(phoneNum);
        }
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(
                ResouceUtils.getLayoutId(getContext(), "mp_layout_bind_verify_pn"), this);

        mPhoneNumView = (TextView) v.findViewById(ResouceUtils.getViewId(getContext(), "mp_tv_verify_pn"));
        mGetCodeView = (TextView) v.findViewById(ResouceUtils.getViewId(getContext(), "mp_tv_verify_getcode"));
        mCloseView = (ImageView) v.findViewById(ResouceUtils.getViewId(getContext(), "mp_btn_verify_pn_close"));
        mVerifyCodeView = (VerifyCodeView) v.findViewById(ResouceUtils.getViewId(getContext(), "mp_verify_code_input_view"));

        mGetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The countdown starts before the listener call. Its ticks make the button
                // unclickable until onFinish.
                startTime();
                if (mVerifyCodeListener != null) {
                    mVerifyCodeListener.clickVerifyCode();
                }
            }
        });

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // dismissDialog also stops and drops the timer before the close is reported.
                dismissDialog();
                if (mVerifyCodeListener != null) {
                    mVerifyCodeListener.clickBackButton();
                }
            }
        });

        mVerifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // inputComplete fires only when the buffer holds six characters, so this is the
                // full code.
                String inputCode = mVerifyCodeView.getEditContent();
                if (mVerifyCodeListener != null) {
                    mVerifyCodeListener.inputComplete(inputCode);
                }
            }

            @Override
            public void deleteContent(boolean isDelete) {
            }
        });

        // 初始化时间
        mTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);

        mTimer.setVerifyCodeTimerListener(timer_listener);

        //Dialog dismiss
        setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOkPressed() {
            }

            @Override
            public void onCancelPressed() {
            }

            @Override
            public void onDismiss() {
                // A dismissal signalled by the base dialog also goes through dismissDialog, so the
                // timer is stopped there too.
                dismissDialog();
            }
        });
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when initViews registers it.
     */
    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {
        @Override
        public void onTick(int secUntilFinished) {
            // The seconds are appended, for example 42 shows the resend label followed by "42s".
            // Each tick keeps the button disabled and grey.
            String text = "重新获取验证码 " + secUntilFinished + "s";
            mGetCodeView.setText(text);
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.GRAY);
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            mGetCodeView.setText("重发验证码");
            mGetCodeView.setClickable(true);
            // When the countdown ends, the button becomes clickable again and its text turns blue,
            // rgb(51, 180, 255).
            mGetCodeView.setTextColor(Color.rgb(51, 180, 255));
        }
    };


    public void startTime() {
        if (mTimer != null) {
            mTimer.start();
        }
    }

    public void stopTime() {
        if (mTimer != null) {
            // The timer is cancelled and then dropped, so a second call does nothing.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void dismissDialog() {
        stopTime();
        super.dismissDialog();
    }

    @Override
    public void backEvent() {
        // After the base handling, the back key is reported as clickBackButton, the same callback
        // the close icon uses.
        super.backEvent();
        if (mVerifyCodeListener != null) {
            mVerifyCodeListener.clickBackButton();
        }
    }

}
