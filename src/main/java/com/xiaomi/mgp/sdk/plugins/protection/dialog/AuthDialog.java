/*
 * Collects a real name and ID number, posts them to the real-name endpoint and reports the outcome
 * through OnAuthListener. initView sets texts and buttons according to the type. submit checks the
 * input, signs the params and sends them while the submit button is disabled. A success dismisses
 * the dialog and goes to onAuthPassed; the three login-expired codes dismiss it and report
 * failure; any other error keeps it open with a toast. onAuthPassed may pass through guardian
 * consent before reporting success.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 　实名认证弹窗.
 * type 0: 用户未实名, 输入姓名和身份证号提交 user/v3/realnameAuth;
 * type 1: 实名信息审核中, 只做提示.
 * 未满14周岁且需要监护人同意时, 先弹出监护人说明.
 */
public class AuthDialog extends Dialog {

    public interface OnAuthListener {
        /**
         * 用户关闭弹窗
         */
        void onAuthClose();

        /**
         * 实名认证通过
         *
         * @param adultStatus true 已成年
         */
        void onAuthSuccess(boolean adultStatus);

        /**
         * 实名认证失败
         */
        void onAuthFailed();
    }

    /**
     * Only the value 1 selects the review notice; every other value shows the input form.
     */
    private final int mType;
    /**
     * Supplies appid, userId and token for the request, and submit reads it without a null check,
     * so it must be set whenever the form can be submitted.
     */
    private final MiGameUser mUser;
    /**
     * May be null; every notification site checks it first.
     */
    private final OnAuthListener mListener;

    /**
     * Looked up once in initView and reused by submit and by the guardian decline path.
     */
    private EditText nameView;
    private EditText idNumberView;
    private Button submitBtn;

    public AuthDialog(Context context, int type, MiGameUser user, OnAuthListener listener) {
        // The dialog style is looked up by name at runtime through ResourceHelper.
        super(context, ResourceHelper.getIdentifier(context, "R.style.protection_dialog_style"));
        this.mType = type;
        this.mUser = user;
        this.mListener = listener;
        // Back presses and outside touches cannot dismiss the dialog, so the user leaves through
        // the close or submit buttons, which notify the listener.
        setCancelable(false);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(ResourceHelper.getIdentifier(context, "R.layout.migame_dialog_realname_auth"));

        TextView titleView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_auth_title"));
        TextView tipsView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_auth_tips"));
        nameView = (EditText) findViewById(ResourceHelper.getIdentifier(context, "R.id.et_auth_name"));
        idNumberView = (EditText) findViewById(ResourceHelper.getIdentifier(context, "R.id.et_auth_idnumber"));
        submitBtn = (Button) findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_auth_submit"));
        TextView closeView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_auth_close"));

        titleView.setText("实名认证");
        if (mType == 1) {
            // 审核中: 不需要再次输入
            tipsView.setText("您的实名信息正在审核中，请耐心等待审核结果。");
            nameView.setVisibility(View.GONE);
            idNumberView.setVisibility(View.GONE);
            submitBtn.setText("我知道了");
        } else {
            tipsView.setText("根据国家相关规定，游戏用户需要进行实名认证，请填写您的真实姓名和身份证号。");
            submitBtn.setText("提交");
        }

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // In review mode the button acts as a close button and reports onAuthClose, never
                // a success.
                if (mType == 1) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onAuthClose();
                    }
                    return;
                }
                submit();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (mListener != null) {
                    mListener.onAuthClose();
                }
            }
        });
    }

    private void submit() {
        // Inputs are trimmed, so whitespace-only entries count as empty and are rejected below.
        String name = nameView.getText().toString().trim();
        String idNumber = idNumberView.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            Toast.makeText(getContext(), "请输入真实姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("appid", mUser.getAppId());
            params.put("userId", mUser.getUserId());
            params.put("token", mUser.getToken());
            params.put("realname", name);
            params.put("idNumber", idNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on the finished params object, so any new field must be put before this call.
        SignUtils.encStr(params);

        // Disabled to block repeat submits while the request is in flight; both response branches
        // enable it again.
        submitBtn.setEnabled(false);
        // Despite its name, this call returns at once and runs the request on the thread pool. The
        // result reaches the listener on the main thread, as HttpListener states.
        HttpSender.sendSynPost(UrlPath.getInstance().realnameAuthUrl(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String message) {
                Log.d("MiGameSDK", "AuthDialog realnameAuth success -->" + data);
                submitBtn.setEnabled(true);
                // optInt yields 0 when age is missing, and onAuthPassed then treats the user as
                // under 14.
                int age = data.optInt("age");
                int regStatus = data.optInt("regStatus");
                String pi = data.optString("pi");
                //保存实名制数据
                UserDataManager.getInstance().saveRealnameData("", regStatus, pi);
                // Dismissed before onAuthPassed, so the guardian flow shows on its own and a
                // declined consent can show this same dialog again.
                dismiss();
                onAuthPassed(age);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("MiGameSDK", "AuthDialog realnameAuth failed -->" + code + " " + message);
                submitBtn.setEnabled(true);
                if (code == 2009
                        || code == 2008
                        || code == 2010) {
                    // 登录已失效, 无法继续认证
                    String refreshTokenExpire = ResourceHelper.getString(getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(getContext(), refreshTokenExpire, Toast.LENGTH_SHORT).show();
                    dismiss();
                    if (mListener != null) {
                        // This is the only path that reports onAuthFailed; other server errors
                        // keep the dialog open with the button enabled again.
                        mListener.onAuthFailed();
                    }
                    return;
                }
                // 其他错误(如信息不匹配)留在弹窗中, 可修改后重新提交
                Toast.makeText(getContext(), TextUtils.isEmpty(message) ? "实名认证失败,请重试" : message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 未满14周岁需要监护人同意: 同意后按未成年通过, 选择重新实名则再次显示本弹窗
     */
    private void onAuthPassed(int age) {
        // Worked cases: age 12 with guardian consent required goes to the consent flow; age 12
        // without that requirement reports onAuthSuccess(false); ages 14 to 17 report false; age
        // 20 reports true.
        if (age < 14 && CnConfigsManager.getInstance().isMinorGuardianNeeded()) {
            SDKApplyUtils.applyMinorGuardian(getContext(), new OnApplyMinorCallback() {
                @Override
                public void onApplyMinorAccepted() {
                    // The stored flag is written before the listener runs, so the listener already
                    // sees the new value.
                    SharedPreferencesUtil.getInstance().saveBoolean("minor_guardian_state", false);
                    if (mListener != null) {
                        mListener.onAuthSuccess(false);
                    }
                }

                @Override
                public void onApplyMinorDeclined() {
                    // Both fields are cleared and the same dialog instance is shown again, so the
                    // user enters both values afresh. No listener call is made on this path.
                    nameView.setText("");
                    idNumberView.setText("");
                    show();
                }
            });
            return;
        }
        if (mListener != null) {
            mListener.onAuthSuccess(age >= 18);
        }
    }
}
