/*
 * A dialog view for typing a new phone number to bind. It inflates a layout holding an
 * InputPhoneNumView, titles it, and answers that view's close and get-code buttons by first
 * dismissing itself, then notifying an OnBindInputPnListener. The back event is handled the same
 * way as the close button.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.InputPhoneNumView;

public class BindInputPNView extends BaseDialogView {

    private InputPhoneNumView mPhoneNumView;
    private OnBindInputPnListener mListener;

    public BindInputPNView(Context context) {
        super(context);
        initViews();
    }

    public BindInputPNView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setOnBindInputPnListener(OnBindInputPnListener listener) {
        this.mListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        // An empty number is ignored, so the field keeps whatever it already shows.
        if (!TextUtils.isEmpty(phoneNum) && mPhoneNumView != null) {
            mPhoneNumView.setPhoneNum(phoneNum);
        }
    }

    public void setTitle(String title) {
        // An empty title leaves the default title set in initViews.
        if (!TextUtils.isEmpty(title)) {
            mPhoneNumView.setTitleText(title);
        }
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(
                ResouceUtils.getLayoutId(getContext(), "mp_layout_bind_input_pn"), this);
        mPhoneNumView = (InputPhoneNumView) v.findViewById(
                ResouceUtils.getViewId(getContext(), "mp_bind_input_pn_view"));

        // The default title, which setTitle can replace with any non-empty text.
        mPhoneNumView.setTitleText("绑定新手机号");

        mPhoneNumView.setInputPhoneNumListener(new InputPhoneNumView.IInputPhoneNumListener() {
            @Override
            public void onCloseButtonClick() {
                dismissDialog();
                if (mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }

            @Override
            public void onGetCodeButtonClick() {
                // The dialog is dismissed first. The number is then read from mPhoneNumView and
                // passed on as returned.
                dismissDialog();
                String phoneNum = mPhoneNumView.getPhoneNum();
                if (mListener != null) {
                    mListener.onGetCodeButtonClick(phoneNum);
                }
            }
        });
    }

    @Override
    public void backEvent() {
        super.backEvent();
        dismissDialog();
        if (mListener != null) {
            mListener.onCloseButtonClick();
        }
    }
}
