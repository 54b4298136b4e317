/*
 * A dialog view for typing the code sent to the phone being bound. It wraps an InputVerifyCodeView
 * and forwards that view's callbacks to an IInputVerifyCodeListener. The resend countdown starts
 * on dialogShow and on each code request. dismissDialog stops it before the base dismissal, so the
 * back button and the back event, which both dismiss through it, stop the timer too.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.InputVerifyCodeView;

public class BindInputVCView extends BaseDialogView {

    private InputVerifyCodeView mView;
    private IInputVerifyCodeListener mListener;

    public BindInputVCView(Context context) {
        super(context);

        initViews();
    }

    public BindInputVCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        this.mListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        // The phone number is shown through the inner view's tip text.
        if (mView != null) {
            mView.setTipText(phoneNum);
        }
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(
                ResouceUtils.getLayoutId(getContext(), "mp_layout_bind_input_vc"), this);

        mView = (InputVerifyCodeView) v.findViewById(ResouceUtils.getViewId(getContext(), "mp_bind_input_vc_view"));

        mView.setInputVerifyCodeListener(new IInputVerifyCodeListener() {
            @Override
            public void inputComplete(String content) {
                if (mListener != null) {
                    mListener.inputComplete(content);
                }
            }

            @Override
            public void clickVerifyCode() {
                // The countdown restarts before the listener is asked to send a new code.
                mView.startTime();
                if (mListener != null) {
                    mListener.clickVerifyCode();
                }
            }

            @Override
            public void clickBackButton() {
                dismissDialog();
                if (mListener != null) {
                    mListener.clickBackButton();
                }
            }
        });
    }

    public void setErrorTipText(String text) {
        // The error tip is shown only for non-empty text. Nothing in this class hides it again.
        if (!TextUtils.isEmpty(text) && mView != null) {
            mView.setErrorTipVisible(true);
            mView.setErrorTipText(text);
        }
    }

    @Override
    public void dialogShow() {
        // The base dialog is shown first, then the countdown starts.
        super.dialogShow();
        if (mView != null) {
            mView.startTime();
        }
    }

    @Override
    public void dismissDialog() {
        if (mView != null) {
            // The timer is stopped before the base dismissal so it does not keep ticking after the
            // dialog closes.
            mView.stopTime();
        }
        super.dismissDialog();
    }

    @Override
    public void backEvent() {
        // The back key runs the same dismissal and callback as the back button.
        super.backEvent();
        dismissDialog();
        if (mListener != null) {
            mListener.clickBackButton();
        }
    }
}
