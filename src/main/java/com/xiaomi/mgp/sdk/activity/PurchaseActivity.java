/*
 * Shows the payment-method view in a title-less window when the intent's view key matches, and
 * finishes at once for any other or missing key. A back press is turned into a click on the view's
 * close button when that button is found.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.PaymentsView;

/**
 * 支付方式选择界面宿主: CLASS_KEY 为 KEY_PURCHASE_PAY_VIEW, 订单在 EXTRA_ORDER_DATA 中
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String viewKey = intent.getStringExtra(ViewsClassKey.CLASS_KEY);
        if (TextUtils.equals(viewKey, ViewsClassKey.KEY_PURCHASE_PAY_VIEW)) {
            setContentView(new PaymentsView(this, intent));
        } else {
            Log.e("MiGameSDK", "PurchaseActivity unknown view key -->" + viewKey);
            finish();
        }
    }

    /**
     * 返回键按关闭按钮处理, 保证支付取消能回调出去
     */
    @Override
    public void onBackPressed() {
        // If the id lookup fails or the finish path left no such view, the default back behaviour
        // runs instead.
        View closeView = findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_pay_close"));
        if (closeView != null) {
            closeView.performClick();
            return;
        }
        super.onBackPressed();
    }
}
