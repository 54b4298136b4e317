package com.peldadex.sdk.module.login.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

/**
 * 手机验证码登录页面: a transparent host for two dialogs, phone number first, then the code.
 * The login result itself is delivered by the host's check-phone request, so on success this page
 * only closes; closing the phone step reports a cancel.
 */
public class VCOauthActivity extends Activity {

    /**
     * The number typed on the phone step, prefilled when the user comes back to it.
     */
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        // The transparent root lets the dialogs appear over the game screen.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(rootLayout);

        // The phone step always comes first; mPhoneNum is still null here, so nothing is
        // prefilled.
        showInputPhoneNumDialog();
    }

    private void showInputPhoneNumDialog() {
        // Passes the last number entered, so coming back from the code step shows it again.
        DialogUtils.showInputPhoneNumDialog(this, mPhoneNum, input_pn_listener);
    }

    private void showInputVerifyCodeDialog() {
        DialogUtils.showInputVerifyCodeDialog(this, mPhoneNum, input_vc_listener);
    }

    /**
     * 输入手机号: the close button and the back key end the login as cancelled.
     */
    private final OnBindInputPnListener input_pn_listener = new OnBindInputPnListener() {
        @Override
        public void onCloseButtonClick() {
            // This is the only place the page reports a result itself. The cancel is sent before
            // finish().
            MobileAgent.getInstance().onMobileAuthCancel(LoginType.verifyCode, "verifyCode close");
            finish();
        }

        @Override
        public void onGetCodeButtonClick(String pn) {
            // Stored before the code dialog opens, because that dialog and a later return to this
            // step both read it.
            mPhoneNum = pn;
            showInputVerifyCodeDialog();
        }
    };

    /**
     * 输入验证码: the code dialog sends the code itself when shown and checks it when six digits
     * are in.
     */
    private final BaseDialogView.OnDialogClickListener input_vc_listener = new BaseDialogView.OnDialogClickListener() {
        @Override
        public void onDismiss() {
            // Fires on every close, success included, so it decides nothing.
        }

        @Override
        public void onOkPressed() {
            // No result is sent from here; the check-phone request has already delivered it, so
            // this only closes the page.
            Log.d("MiGameSDK", "VCOauthActivity verify code login success");
            finish();
        }

        @Override
        public void onCancelPressed() {
            // Back goes to the phone step with the number prefilled.
            showInputPhoneNumDialog();
        }
    };
}
