/*
 * Dialog content for the SMS-code login step. It embeds InputVerifyCodeView and passes requests to
 * a VCOauthPresenterCompl, which reports back through the IOauthMobileView methods. Showing the
 * dialog sends a code to the number given by bindPhoneNum and starts the countdown. A completed
 * code starts OAuth: success dismisses the dialog and calls onOkPressed, while failure shows the
 * error tip. Back or dismissal stops the timer, and back also reports cancel.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.VCOauthPresenterCompl;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONObject;

public class VcInputCodeView extends BaseDialogView implements IOauthMobileView{

    private InputVerifyCodeView mVerifyCodeView;
    private IOauthPresenter mPresenter;
    private String mPhoneNum;
    /**
     * Sent only with the code request, not with the OAuth request.
     */
    private final static String MOBILE_AREA_CODE = "86";

    /**
     * Connects each panel event to a step here: a completed code to startOauth, resend to
     * sendVerifyCode, and back to dismissal plus onCancelPressed.
     */
    private final IInputVerifyCodeListener verifycode_istener = new IInputVerifyCodeListener() {
        @Override
        public void inputComplete(String code) {
            startOauth(code);
        }

        @Override
        public void clickVerifyCode() {
            sendVerifyCode();
        }

        @Override
        public void clickBackButton() {
            dismissDialog();
            if(mListener != null) {
                mListener.onCancelPressed();
            }
        }
    };

    public VcInputCodeView(Context context) {
        super(context);
        initViews();
    }

    public VcInputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(ResouceUtils.getLayoutId(getContext(), "mp_layout_login_input_code"), this);
        mVerifyCodeView = (InputVerifyCodeView) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_verify_code_input_view"));
        // The presenter holds this view and calls setOauthState, showToast and
        // setLoadingVisibility on it.
        mPresenter = new VCOauthPresenterCompl(this);
        mVerifyCodeView.setInputVerifyCodeListener(verifycode_istener);
    }

    /**
     * Must run before the dialog is shown, since dialogShow sends the code at once using
     * mPhoneNum.
     */
    public void bindPhoneNum(String phone) {
        mPhoneNum = phone;
        if(mVerifyCodeView != null) {
            mVerifyCodeView.setTipText(phone);
        }
    }

    public void setErrorTipVisible(boolean visible) {
        if(mVerifyCodeView != null) {
            mVerifyCodeView.setErrorTipVisible(visible);
        }
    }

    private void sendVerifyCode() {
        // Logs a click event before each send, including the automatic send on show.
        Analytics.track(BeanFactory.createClick("165.66.0.1.4409"));
        if(mVerifyCodeView != null) {
            // The countdown starts before the request is made, so it runs even if sending fails.
            mVerifyCodeView.startTime();
        }
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("mobile", mPhoneNum);
        params.put("areaCode", MOBILE_AREA_CODE);
        mPresenter.sendRequest(LoginType.verifyCode, params);
    }

    /**
     * Carries the bound number and the entered code; no area code is added here.
     */
    private void startOauth(String code) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("mobile", mPhoneNum);
        params.put("verifyCode", code);
        mPresenter.startOauth(params);
    }

    @Override
    public void dialogShow() {
        super.dialogShow();
        // Every show triggers a new code request.
        sendVerifyCode();
    }

    @Override
    public void dismissDialog() {
        // The timer is stopped even when the base method returns without dismissing.
        super.dismissDialog();
        if(mVerifyCodeView != null) {
            mVerifyCodeView.stopTime();
        }
    }

    @Override
    public void setOauthState(boolean result, JSONObject data) {
        // On success the dialog is dismissed only when a listener is set. On failure it stays open
        // with the error tip visible.
        if(result) {
            if(mListener != null) {
                dismissDialog();
                mListener.onOkPressed();
            }
        } else {
            setErrorTipVisible(true);
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int string_id) {
        Toast.makeText(getContext(), string_id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loading state is ignored; this view shows no progress indicator.
     */
    @Override
    public void setLoadingVisibility(int visibility) {

    }
}
