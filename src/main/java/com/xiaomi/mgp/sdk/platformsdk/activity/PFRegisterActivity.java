/*
 * Collects a new account name and a password typed twice, checks them with RegexHelper (mode 0 for
 * the account, mode 1 for the passwords), and registers in two server steps through
 * RegisterPresenter. First checkUserAccount sends the name alone. When onCheckUserAccountCompleted
 * reports success, a second request goes out with the name and SignUtils.md5 of the password.
 * isLoading stays set across both steps and is cleared on success or on any failure. On success
 * the activity returns the account and password to its caller as RESULT_OK extras and finishes.
 * Close and cancel instead report code 9 with the cancel text to PlatformSdk.onRegisterResult.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;
import com.xiaomi.mgp.sdk.platformsdk.presenter.RegisterPresenter;
import com.xiaomi.mgp.sdk.platformsdk.utils.RegexHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.platformsdk.view.IRegisterView;

import org.json.JSONException;
import org.json.JSONObject;

public class PFRegisterActivity extends BaseActivity<RegisterPresenter> implements
        IRegisterView,View.OnFocusChangeListener {

    private EditText etAccount;
    private EditText etPassword;
    private EditText etAgainPassword;
    private Button btnConfirm;
    private Button btnCancel;

    /**
     * True from the moment submitRegisterData passes validation until a failure callback or
     * onRegisterSuccess runs, so it covers both the name check and the registration request.
     */
    private boolean isLoading = false;
    private ImageView imgClose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 2000);

        setContentView(ResourceHelper.getIdentifier(this,"R.layout.pf_activity_platform_register"));
        etAccount = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_edit_account"));
        etAccount.setOnFocusChangeListener(this);
        etPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_edit_password"));
        // Both password fields are set to masked text input in code, whatever the layout declares.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setOnFocusChangeListener(this);
        etAgainPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_edit_again_password"));
        etAgainPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etAgainPassword.setOnFocusChangeListener(this);
        btnCancel = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_register_btn_cancel"));
        btnConfirm = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_register_btn_confirm"));
        imgClose = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_register_img_close"));

        // Close and cancel both finish and report code 9 with the localized cancel text. No result
        // is set, so a caller that started this screen for a result gets RESULT_CANCELED and its
        // form is left unchanged.
        imgClose.setOnClickListener(v -> {
            Tracker.onClick(v);
            finish();
            PlatformSdk.getInstance().onRegisterResult(9, ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_login_text_cancel"));
        });

        btnCancel.setOnClickListener(v -> {
            Tracker.onClick(v);
            finish();
            PlatformSdk.getInstance().onRegisterResult(9, ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_login_text_cancel"));
        });

        btnConfirm.setOnClickListener(v -> {
            Tracker.onClick(v);
            submitRegisterData();

        });

        // setOnScrollChangeListener exists only from API 23 (M), hence the version check; the
        // listener just logs the vertical scroll offset.
        ScrollView scv_container = findViewById(R.id.scv_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scv_container.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.e("MiGameSDK","scroll ->" + scrollY);
                }
            });
        }

        mPresenter = new RegisterPresenter(PFRegisterActivity.this, this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);

        if (v.getId() == R.id.pf_register_edit_account && hasFocus == false){
            if ("".equals(etAccount.getText().toString())) {
                return;
            } else if (!RegexHelper.validateInput(etAccount.getText().toString(), 0)) {
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_account_format_error"));
            }
        }

        if (v.getId() == R.id.pf_register_edit_password && hasFocus == false){
            if ("".equals(etPassword.getText().toString())) {
                return;
            } else if (!RegexHelper.validateInput(etPassword.getText().toString(), 1)) {
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            }
        }

        if (v.getId() == R.id.pf_register_edit_again_password && hasFocus == false){
            if ("".equals(etAgainPassword.getText().toString())) {
                return;
            } else if (!RegexHelper.validateInput(etAgainPassword.getText().toString(), 1)) {
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
            }
        }

    }

    /**
     * Clearing focus on all three fields ends editing and runs onFocusChange for whichever field
     * held focus, before the submit checks below.
     */
    private void submitRegisterData(){

        etAccount.clearFocus();
        etPassword.clearFocus();
        etAgainPassword.clearFocus();

        // The checks stop at the first failure: a pending request, the account format, the two
        // password formats, then a mismatch between the passwords. Only a fully valid form sets
        // isLoading and starts the name check.
        if (isLoading){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_loading"));
        }else if (!RegexHelper.validateInput(etAccount.getText().toString(), 0)){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_account_format_error"));
        }else if (!RegexHelper.validateInput(etPassword.getText().toString(), 1)){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
        }else if (!RegexHelper.validateInput(etAgainPassword.getText().toString(), 1)){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_format_error"));
        }else if (!etPassword.getText().toString().equals(etAgainPassword.getText().toString())){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_password_match_error"));
        }else {
            isLoading = true;
            checkUserAccount();
        }
    }

    /**
     * First step: sends only the account name to the presenter; its answer arrives in
     * onCheckUserAccountCompleted.
     */
    private void checkUserAccount(){
        String account = etAccount.getText().toString();
        JSONObject params = new JSONObject();
        try {
            params.put("name",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPresenter.checkUserAccount(params);
    }

    @Override
    public void onCheckUserAccountCompleted(boolean isSuccess, String msg) {

        if (isSuccess) {
            isLoading = true;
            String account = etAccount.getText().toString();
            String password = etPassword.getText().toString();
            JSONObject params = new JSONObject();
            try {
                params.put("name", account);
                params.put("pwd", SignUtils.md5(password));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPresenter.submitRegisterData(params, password);
        } else {
            isLoading = false;
            showToast(msg);
        }
    }

    @Override
    public void onRegisterSuccess(String account, String password, String uid) {
        isLoading = false;

        showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_success"));

        Intent intent = new Intent();
        intent.putExtra(REGESTER_EXTRA_RETURN_ACCOUNT, account);
        intent.putExtra(REGESTER_EXTRA_RETURN_PWD, password);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extra keys that PFLoginActivity.onActivityResult also reads, so renaming them means changing
     * both sides.
     */
    public static final String REGESTER_EXTRA_RETURN_ACCOUNT = "REGESTER_EXTRA_RETURN_ACCOUNT";
    public static final String REGESTER_EXTRA_RETURN_PWD = "REGESTER_EXTRA_RETURN_PWD";

    @Override
    public void onRegisterFailed(String error_msg) {
        isLoading = false;
        showToast(error_msg);
    }
}
