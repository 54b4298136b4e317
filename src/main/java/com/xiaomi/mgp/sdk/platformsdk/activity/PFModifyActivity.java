/*
 * Lets a logged-in user change the password. It shows the account saved by the login screen,
 * checks the three password fields, and sends a JSON request to ModifyPresenter, which answers
 * through onModifySuccess or onModifyFailed. Each field is checked with RegexHelper mode 1 when it
 * loses focus. All three are checked again on submit, where the new and repeated passwords must
 * also match. The uid and session token come from the preferences that
 * PFLoginActivity.onLoginSuccess writes, and isLoading blocks a second submit until a callback or
 * the close button clears it.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;
import com.xiaomi.mgp.sdk.platformsdk.presenter.ModifyPresenter;
import com.xiaomi.mgp.sdk.platformsdk.utils.PreferencesUtils;
import com.xiaomi.mgp.sdk.platformsdk.utils.RegexHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.platformsdk.view.IModifyView;

import org.json.JSONException;
import org.json.JSONObject;

public class PFModifyActivity extends BaseActivity<ModifyPresenter> implements
        IModifyView,View.OnFocusChangeListener {

    private TextView mTxAccount;
    private EditText mEtPasswordOld;
    private EditText mEtPasswordNew;
    private EditText mEtPasswordAgain;
    private Button mBtnSubmit;
    private ImageView mImgClose;

    /**
     * The last logged-in account name from pf_login_ac; it is shown in the header, passed to the
     * presenter with the new password and saved again on success.
     */
    String account;
    String accountHint;

    /**
     * Set just before the request is sent, and cleared in both callbacks and by the close button.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 2000);
        setContentView(ResourceHelper.getIdentifier(this,"R.layout.pf_activity_platform_modify"));

        account = PreferencesUtils.getString(PlatformSdk.getInstance().getContext(),"pf_login_ac");
        accountHint = PreferencesUtils.getString(PlatformSdk.getInstance().getContext(),"pf_login_ac_hint");
        // Built from the localized account label, a full-width colon and the stored account; an
        // empty stored account leaves just the label and the colon.
        String text = ResourceHelper.getString(this,"pf_login_text_account") + "："+ account;

        mTxAccount = findViewById(R.id.pf_modify_text_account);
        mTxAccount.setText(text);

        mEtPasswordOld = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_modify_edit_old_password"));
        // All three password fields share this activity as their focus listener, so onFocusChange
        // can check each one as the user leaves it.
        mEtPasswordOld.setOnFocusChangeListener(this);
        mEtPasswordNew = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_modify_edit_new_password"));
        mEtPasswordNew.setOnFocusChangeListener(this);
        mEtPasswordAgain = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_modify_edit_again_password"));
        mEtPasswordAgain.setOnFocusChangeListener(this);
        mBtnSubmit = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_modify_btn_submit"));
        mImgClose = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_modify_img_close"));

        // Closing finishes the screen without a result and shows the cancel text as a toast;
        // unlike the login screen, nothing is reported to PlatformSdk.
        mImgClose.setOnClickListener(v -> {
            Tracker.onClick(v);
            finish();
            isLoading = false;
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_login_text_cancel"));
        });

        mBtnSubmit.setOnClickListener(v -> {
            Tracker.onClick(v);
            submitModifyData();
        });

        mPresenter = new ModifyPresenter(PFModifyActivity.this, this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);

        if (v.getId() == R.id.pf_modify_edit_old_password && hasFocus == false){
            if ("".equals(mEtPasswordOld.getText().toString())) {
                return;
            } else if (!RegexHelper.validateInput(mEtPasswordOld.getText().toString(), 1)) {
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            }
        }

        if (v.getId() == R.id.pf_modify_edit_new_password && hasFocus == false){
            if ("".equals(mEtPasswordNew.getText().toString())) {
                return;
            } else if (!RegexHelper.validateInput(mEtPasswordNew.getText().toString(), 1)) {
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            }
        }

        if (v.getId() == R.id.pf_modify_edit_again_password && hasFocus == false){
            if ("".equals(mEtPasswordAgain.getText().toString())) {
                return;
            } else if (!RegexHelper.validateInput(mEtPasswordAgain.getText().toString(), 1)) {
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            }
        }

    }

    /**
     * The guards run in order: a pending request, then the format of the old, new and repeated
     * passwords, then whether the new and repeated passwords are equal. The first failure shows
     * its tip and returns. Unlike the focus check, an empty field is passed to validateInput here,
     * so whether it counts as an error depends on RegexHelper.
     */
    private void submitModifyData(){

        if (isLoading){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_modify_loading"));
            return;
        }
        if (!RegexHelper.validateInput(mEtPasswordOld.getText().toString(), 1)){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            return;
        }
        if (!RegexHelper.validateInput(mEtPasswordNew.getText().toString(), 1)){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            return;
        }
        if (!RegexHelper.validateInput(mEtPasswordAgain.getText().toString(), 1)){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            return;
        }
        if (!mEtPasswordNew.getText().toString().equals(mEtPasswordAgain.getText().toString())){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_modify_twice_pwd_error"));
            return;
        }

        // The flag is set before the request is built, so a tap during the call only shows the
        // loading tip.
        isLoading = true;
        String oldPwd = mEtPasswordOld.getText().toString();
        String newPwd = mEtPasswordNew.getText().toString();
        // The session token and uid saved at login identify the user in the request. Both
        // passwords go out as SignUtils.md5 output, while the plain new password and the account
        // are handed to the presenter separately.
        String sToken = PreferencesUtils.getString(PlatformSdk.getInstance().getContext(),"pf_login_s_token");
        String uid = PreferencesUtils.getString(PlatformSdk.getInstance().getContext(),"pf_login_uid");

        JSONObject params = new JSONObject();
        try {
            params.put("uid",uid);
            params.put("oldPwd",SignUtils.md5(oldPwd));
            params.put("newPwd",SignUtils.md5(newPwd));
            params.put("token",sToken);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and none occurs with these
            // values, so this branch only logs.
            e.printStackTrace();
        }
        mPresenter.submitModifyData(params,newPwd,account);
    }

    @Override
    public void onModifySuccess(String msg, String newPwd, String uid) {
        PreferencesUtils.putString(PlatformSdk.getInstance().getContext(),"pf_login_ac",account);
        isLoading = false;
        showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_modify_success"));
        finish();
    }

    @Override
    public void onModifyFailed(String error_msg) {
        isLoading = false;
        showToast(error_msg);
    }
}
