/*
 * One-tap authorization page that reads the masked number, operator and protocol text from its
 * launch intent and hands each user choice to a presenter or to MobileAgent. Confirming starts
 * authorization and finishes at once; close, cancel and back go through closeOauth; the
 * other-number button finishes and reports a one-tap failure. The presenter also receives
 * protocol-link requests, and its view callbacks only toggle a loading view, show a toast or
 * finish.
 */
package com.peldadex.sdk.module.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.impl.SYOauthMobile;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.SYOauthPresenterCompl;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 闪验一键登录授权页: shows the prefetched masked number, the operator line and the protocol line.
 * The presenter reports every outcome to MobileAgent and never back to this page, so the page
 * closes itself once the user has chosen.
 */
public class SYOauthActivity extends Activity implements IOauthMobileView {

    private IOauthPresenter mPresenter;
    private View mLoadingView;
    /**
     * Starts as the Shanyan type and is replaced by the intent's "type" extra; it tags protocol
     * requests and the failure report.
     */
    private int mType = LoginType.shanyanAuth;
    private String mProtocolUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayoutId(this, "mp_activity_sy_oauth"));

        // Created before the click listeners are set, so every handler can reach it.
        mPresenter = new SYOauthPresenterCompl(this);

        mType = getIntent().getIntExtra("type", LoginType.shanyanAuth);
        // A missing bundle or a non-HashMap payload gives an empty map, so every label below shows
        // "" instead of failing.
        HashMap<String, Object> data = readInputData();

        TextView mobileView = (TextView) findViewById(ResouceUtils.getViewId(this, "mp_sy_tv_mobile"));
        TextView operatorView = (TextView) findViewById(ResouceUtils.getViewId(this, "mp_sy_tv_operator"));
        TextView protocolView = (TextView) findViewById(ResouceUtils.getViewId(this, "mp_sy_tv_protocol"));
        ImageButton closeButton = (ImageButton) findViewById(ResouceUtils.getViewId(this, "mp_sy_btn_close"));
        Button cancelButton = (Button) findViewById(ResouceUtils.getViewId(this, "btn_sign_other_left"));
        TextView otherButton = (TextView) findViewById(ResouceUtils.getViewId(this, "btn_sign_other"));
        Button oauthButton = (Button) findViewById(ResouceUtils.getViewId(this, "mp_sy_btn_oauth"));
        mLoadingView = findViewById(ResouceUtils.getViewId(this, "mp_sy_loading"));

        mobileView.setText(getString(data, SYOauthMobile.DATA_MOB_DES));
        operatorView.setText(getString(data, SYOauthMobile.DATA_OPR_DES));
        protocolView.setText(getString(data, SYOauthMobile.DATA_PRO_DES));
        mProtocolUrl = getString(data, SYOauthMobile.DATA_PRO_URL);

        oauthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // finish() runs right after startOauth, so the page closes whether or not
                // authorization later succeeds; the result is not awaited here.
                mPresenter.startOauth(null);
                finish();
            }
        });

        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Without a url the presenter sends nothing.
                if (TextUtils.isEmpty(mProtocolUrl)) {
                    return;
                }
                HashMap<String, Object> extra = new HashMap<>(1);
                // The presenter receives the url under the key "target", together with mType.
                extra.put("target", mProtocolUrl);
                mPresenter.sendRequest(mType, extra);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Close and cancel report different click ids but otherwise behave the same.
                Analytics.track(BeanFactory.createClick("165.65.0.1.4407"));
                closeOauth();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Analytics.track(BeanFactory.createClick("165.65.0.1.4408"));
                closeOauth();
            }
        });

        // 其他手机号登录: reported as a failed one-tap login, which MobileAgent turns into
        // verify-code login.
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));
                // This path finishes before reporting and bypasses closeOauth, so the presenter is
                // not told the page was closed.
                finish();
                MobileAgent.getInstance().onMobileAuthFailed(mType, "shanyan other login", "");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key counts as closing the page.
        closeOauth();
    }

    private void closeOauth() {
        // Notifies the presenter before finishing; the close and cancel buttons and the back key
        // all come through here.
        mPresenter.closeOauth();
        finish();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> readInputData() {
        // Input is expected as a Serializable HashMap stored under SYOauthMobile.BUNDLE_DES inside
        // the "input_data" bundle extra.
        Bundle bundle = getIntent().getBundleExtra("input_data");
        if (bundle != null) {
            Serializable des = bundle.getSerializable(SYOauthMobile.BUNDLE_DES);
            // instanceof also rejects null; the unchecked cast takes the keys as strings and the
            // values as any object.
            if (des instanceof HashMap) {
                return (HashMap<String, Object>) des;
            }
        }
        return new HashMap<>();
    }

    private static String getString(HashMap<String, Object> data, String key) {
        Object value = data.get(key);
        // Missing keys become ""; other values are shown through String.valueOf, so an Integer 3
        // appears as "3".
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public void setOauthState(boolean result, JSONObject data) {
        // The outcome is already with MobileAgent; the page only closes.
        finish();
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        // Guards against a layout without the loading view, where findViewById returned null.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(visibility);
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
    }
}
