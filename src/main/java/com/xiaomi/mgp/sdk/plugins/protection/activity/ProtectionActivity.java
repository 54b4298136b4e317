/*
 * Hosts one of three visitor or anti-addiction views, chosen by the view key in the starting
 * intent, and routes back presses, activity results and teardown to that view. onCreate builds the
 * view. onBackPressed clicks the view's own close button so its normal result path runs.
 * onActivityResult hands every result to the SDK and closes the page after a successful visitor
 * bind. onDestroy calls onFinish on the view.
 */
package com.xiaomi.mgp.sdk.plugins.protection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonView;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionVisitorView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorView;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;

/**
 * 防沉迷/游客提示宿主页面 (透明主题), 由 ActionTransfor.post_action_request 打开:
 * KEY_PTOTECTION_COMMON 显示 ProtectionCommonView, KEY_PROTECTION_VISITOR 显示 ProtectionVisitorView,
 * KEY_USER_VISITOR_VIEW 显示 VisitorView. 页面由界面自己结束并回传结果.
 */
public class ProtectionActivity extends Activity {

    /**
     * Kept from onCreate so onBackPressed can pick the matching close button; it is null when the
     * intent carried no key.
     */
    private String viewKey;
    /**
     * Stays null when the key was unknown and the activity finished early, which is why onDestroy
     * checks it.
     */
    private BaseView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before any content is set, because requestWindowFeature
        // cannot be used once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        viewKey = intent.getStringExtra(ViewsClassKey.CLASS_KEY);
        if (TextUtils.equals(viewKey, ViewsClassKey.KEY_PTOTECTION_COMMON)) {
            contentView = new ProtectionCommonView(this, intent);
        } else if (TextUtils.equals(viewKey, ViewsClassKey.KEY_PROTECTION_VISITOR)) {
            contentView = new ProtectionVisitorView(this, intent);
        } else if (TextUtils.equals(viewKey, ViewsClassKey.KEY_USER_VISITOR_VIEW)) {
            contentView = new VisitorView(this, intent);
        } else {
            // An unknown or missing key leaves nothing to show, so the page closes at once and
            // contentView stays null.
            Log.e("MiGameSDK", "ProtectionActivity unknown view key -->" + viewKey);
            finish();
            return;
        }
        setContentView(contentView);
    }

    /**
     * 游客绑定账号时 UserActivity 由本页面拉起 (request 51804), 结果交给SDK处理;
     * 绑定成功后游客提示已无意义, 关闭本页面 (与弹框方式的 dismissVisitorDialog 一致)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        // data can be null when the started activity returned no intent. The code extra defaults
        // to -1, so a missing extra never matches the bind-success code.
        if (requestCode == Constants.RequestCode.ACQUIRE_USER_REQUEST && data != null && data.getIntExtra("code", -1) == MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS) {
            BaseView.finishActivity(this);
        }
    }

    /**
     * 返回键按关闭/确认按钮处理, 保证结果能回调出去
     */
    @Override
    public void onBackPressed() {
        String closeId = null;
        if (TextUtils.equals(viewKey, ViewsClassKey.KEY_PTOTECTION_COMMON)) {
            closeId = "R.id.btn_protection_confirm";
        } else if (TextUtils.equals(viewKey, ViewsClassKey.KEY_PROTECTION_VISITOR)) {
            closeId = "R.id.tv_protection_visitor_close";
        } else if (TextUtils.equals(viewKey, ViewsClassKey.KEY_USER_VISITOR_VIEW)) {
            closeId = "R.id.btn_visitor_ignore";
        }
        // The id name is resolved at runtime. If no such view exists, the default back behavior
        // runs and simply finishes the activity without a view result.
        View closeView = closeId == null ? null : findViewById(ResourceHelper.getIdentifier(this, closeId));
        if (closeView != null) {
            closeView.performClick();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.onFinish();
        }
        super.onDestroy();
    }
}
