/*
 * Shows either the login view or the account-link view chosen by the intent's view key, finishing
 * at once for any other key. Every activity result is passed on to MiGameSdk, and the remembered
 * key decides which close button a back press clicks.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.UserAcquireView;
import com.xiaomi.mgp.sdk.view.UserLoginView;

/**
 * 用户界面宿主: CLASS_KEY 为 KEY_USER_LOGIN_VIEW 时显示登录界面, KEY_USER_ACQUIRE_VIEW 时显示关联账号界面
 */
public class UserActivity extends Activity {

    /**
     * Kept past onCreate because onBackPressed needs it to choose the close button id.
     */
    private String viewKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives null, which matches neither key and so leads to finish.
        viewKey = intent.getStringExtra(ViewsClassKey.CLASS_KEY);
        if (TextUtils.equals(viewKey, ViewsClassKey.KEY_USER_LOGIN_VIEW)) {
            setContentView(new UserLoginView(this, intent));
        } else if (TextUtils.equals(viewKey, ViewsClassKey.KEY_USER_ACQUIRE_VIEW)) {
            setContentView(new UserAcquireView(this, intent));
        } else {
            Log.e("MiGameSDK", "UserActivity unknown view key -->" + viewKey);
            finish();
        }
    }

    /**
     * 关联账号时渠道登录由本页面拉起, 其结果需要交给SDK转发给渠道插件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing here filters by request code, so every result reaches the SDK after the
        // framework has seen it.
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回键按关闭按钮处理, 保证取消结果能回调出去
     */
    @Override
    public void onBackPressed() {
        // Any key other than the login key, the account-link view included, maps to the bind close
        // button id.
        String closeId = TextUtils.equals(viewKey, ViewsClassKey.KEY_USER_LOGIN_VIEW)
                ? "R.id.btn_login_new_close" : "R.id.btn_bind_close";
        View closeView = findViewById(ResourceHelper.getIdentifier(this, closeId));
        if (closeView != null) {
            closeView.performClick();
            return;
        }
        super.onBackPressed();
    }
}
