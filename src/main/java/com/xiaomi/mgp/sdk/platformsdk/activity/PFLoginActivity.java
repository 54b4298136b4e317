/*
 * Shows a full-screen login form, checks that the account and password are filled in, and hands a
 * JSON request to LoginPresenter, which answers through onLoginSuccess or onLoginFailed. The
 * isLoading flag is set before a request goes out and cleared in both callbacks, so another tap on
 * confirm meanwhile only shows a tip. On success the account, uid, both tokens and the hint are
 * written to preferences and passed to PlatformSdk.onLoginResult. Closing or cancelling reports
 * code 9 with null values instead. The register link starts PFRegisterActivity for a result and
 * copies the returned account and password into the form.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;
import com.xiaomi.mgp.sdk.platformsdk.presenter.LoginPresenter;
import com.xiaomi.mgp.sdk.platformsdk.utils.PreferencesUtils;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.platformsdk.view.ILoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class PFLoginActivity extends BaseActivity<LoginPresenter> implements ILoginView {

    /**
     * Marks the register screen's result; onActivityResult fills the form only when this code
     * comes back together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 0x5214;

    private Button btnCancel;
    private Button btnConfirm;
    private EditText etAccount;
    private EditText etPassword;
    private TextView txRegister;
    private ImageView imgClose;

    /**
     * Set when a login request is submitted and cleared by onLoginSuccess or onLoginFailed; while
     * it is true, validateInputs sends nothing.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 2000);

        // The layout and most views are looked up by resource name through ResourceHelper, while
        // the close image uses the generated R id directly.
        setContentView(ResourceHelper.getIdentifier(this,"R.layout.pf_activity_platform_login"));
        etAccount = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_edit_account"));
        etPassword = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_login_edit_password"));
        txRegister = findViewById(ResourceHelper.getIdentifier(this,"R.id.pf_login_text_register"));
        btnCancel = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_btn_cancel"));
        btnConfirm = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_btn_confirm"));
        imgClose = findViewById(R.id.pf_login_img_close);

        // Close and cancel behave the same way: the screen finishes, then code 9 is reported to
        // PlatformSdk with no account data.
        imgClose.setOnClickListener(v -> {
            Tracker.onClick(v);
            finish();
            PlatformSdk.getInstance().onLoginResult(9,null,null,null,null );
        });

        txRegister.setOnClickListener(v -> {
            Tracker.onClick(v);
            Intent intent = new Intent(PFLoginActivity.this,PFRegisterActivity.class);
            intent.putExtra("type","register");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Started for a result so that onActivityResult can fill in the newly registered
            // credentials under REQUEST_CODE.
            startActivityForResult(intent, REQUEST_CODE);
        });

        btnCancel.setOnClickListener(v -> {
            Tracker.onClick(v);
            finish();
            PlatformSdk.getInstance().onLoginResult(9,null,null,null,null );
        });

        btnConfirm.setOnClickListener(v -> {
            Tracker.onClick(v);
            validateInputs();
        });

        mPresenter = new LoginPresenter(PFLoginActivity.this, this);

        // Prefills the account that onLoginSuccess last saved under pf_login_ac; when the stored
        // value is empty the field keeps its layout default.
        String account = PreferencesUtils.getString(PlatformSdk.getInstance().getContext(),"pf_login_ac");

        if (!account.equals("")){
            etAccount.setText(account);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The window is hidden while paused and shown again in onResume.
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setVisible(true);
    }

    /**
     * The checks run in order and stop at the first hit: a pending request, then an empty account,
     * then an empty password, each with its own tip. An account made only of spaces is not empty
     * and passes. Only when every check passes is isLoading set and the request built, with pwd
     * set to SignUtils.md5 of the password and isSaveSt fixed at 1.
     */
    private void validateInputs(){
        if (isLoading){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_login_loading"));
        }else if ("".equals(etAccount.getText().toString())){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_login_account_error"));
        }else if ("".equals(etPassword.getText().toString())){
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_login_password_error"));
        }else {
            isLoading = true;
            String account = etAccount.getText().toString();
            String password = etPassword.getText().toString();

            JSONObject params = new JSONObject();
            try {
                params.put("name",account);
                params.put("pwd", SignUtils.md5(password));
                params.put("isSaveSt",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPresenter.submitLoginData(params);
        }
    }

    @Override
    public void onLoginSuccess(String sToken, String pToken, String uid, String hint) {
        isLoading = false;
        finish();
        PreferencesUtils.putString(PlatformSdk.getInstance().getContext(),"pf_login_ac",etAccount.getText().toString());
        PreferencesUtils.putString(PlatformSdk.getInstance().getContext(),"pf_login_uid",uid);
        PreferencesUtils.putString(PlatformSdk.getInstance().getContext(),"pf_login_p_token",pToken);
        PreferencesUtils.putString(PlatformSdk.getInstance().getContext(),"pf_login_s_token",sToken);
        PreferencesUtils.putString(PlatformSdk.getInstance().getContext(),"pf_login_ac_hint",hint);

        PlatformSdk.getInstance().onLoginResult(5,uid,sToken,pToken,hint);
    }

    @Override
    public void onLoginFailed(String error_msg) {
        isLoading = false;
        showToast(error_msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String username = data.getStringExtra(PFRegisterActivity.REGESTER_EXTRA_RETURN_ACCOUNT);
            String password = data.getStringExtra(PFRegisterActivity.REGESTER_EXTRA_RETURN_PWD);
            etAccount.setText(username);
            etPassword.setText(password);
        }
    }
}
