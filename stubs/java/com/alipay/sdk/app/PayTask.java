// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing with no Alipay behind it.
// Every payment answers "unpaid": resultStatus 6001 (the user cancelled in Alipay).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Ignores isShowPayLoading, which in Alipay shows loading.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.d("AlipayStandIn", "payV2 orderInfo=" + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
