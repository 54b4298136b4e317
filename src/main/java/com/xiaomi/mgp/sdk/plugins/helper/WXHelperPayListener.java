package com.xiaomi.mgp.sdk.plugins.helper;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 微信支付结果 (由 WXHelperUtil 从 WXPayEntryActivity 的回调中解析后分发)
 */
public interface WXHelperPayListener {

    /**
     * Called for every pay reply, so check resp.errCode: cancel and failure arrive here too.
     */
    void onWXPayCompleted(PayResp resp);
}
