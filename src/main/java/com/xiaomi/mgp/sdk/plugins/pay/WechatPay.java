/*
 * Starts a WeChat Pay request for an order and maps the later WeChat response onto the caller's
 * OnPurchasePayCallback. init registers this object with WXHelperUtil as its pay listener, and pay
 * builds a PayReq from the order's extension JSON and sends it through the shared IWXAPI. The
 * answer comes back asynchronously through onWXPayCompleted, which uses the callback stored by the
 * most recent pay call, so init must run before results can be delivered here.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperPayListener;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

import org.json.JSONObject;

public class WechatPay implements IPay, WXHelperPayListener {

    private Activity context;
    private OnPurchasePayCallback onPurchasePayCallback;


    /**
     * Every early exit except the null-callback one reports failure through the callback with the
     * unsupported code.
     */
    @Override
    public void pay(Activity act, MiGameOrder order, OnPurchasePayCallback payCallback) {

        if (payCallback == null) {
            Log.e("MiGameSDK", "make sure OnPurchasePayCallback not be null before call pay");
            return;
        }
        onPurchasePayCallback = payCallback;

        IWXAPI wxapi = WXHelperUtil.getInstance().getIwxapi();

        if (!wxapi.isWXAppInstalled()) {
            onPurchasePayCallback.onPaymentFailed(Constants.PAY_WEPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT, "wechat pay unsupport");
            return;
        }

        PayReq request = new PayReq();
        // getString throws if any of the seven keys is missing, so sendReq runs only when all are
        // present; a bad or missing extension, or a throw from sendReq, is reported as
        // unsupported.
        try {
            JSONObject jsonObject = new JSONObject(order.getExtension());

            request.appId = jsonObject.getString("appid");
            request.prepayId = jsonObject.getString("prepayid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.partnerId = jsonObject.getString("partnerid");
            request.sign = jsonObject.getString("sign");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = jsonObject.getString("package");
            wxapi.sendReq(request);
        } catch (Exception e) {
            if(onPurchasePayCallback != null){
                onPurchasePayCallback.onPaymentFailed(Constants.PAY_WEPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT, "wechat pay unsupport");
            }
            e.printStackTrace();
        }

    }


    @Override
    public void queryProducts(Activity act, List<String> queryIds,
                              PayProxy.OnQueryProductsListener queryProductsListener) {

        Log.d("MiGameSDK","wechatpay call queryProducts success");

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        Log.d("MiGameSDK","wechatpay call onActivityResult success");

    }

    @Override
    public void onDestroy() {

        Log.d("MiGameSDK","wechatpay call onDestroy success");

    }

    @Override
    public void init(Activity act, SDKConfigurations configurations) {

        Log.d("MiGameSDK","wechatpay call init success");

        IWXAPI wxapi = WXHelperUtil.getInstance().getIwxapi();
        boolean installed = wxapi.isWXAppInstalled();
        Log.e("MiGameSDK","微信安装检测结果-->" + (installed ? "已安装" : "未安装"));
        CnPurchaseRouter.getInstance().setupRouter(Constants.PAY_WEPAY);

        // This registration is how WXHelperUtil reaches onWXPayCompleted on this object.
        WXHelperUtil.getInstance().setmWxHelperPayListener(this);

    }

    /**
     * Any error code other than the three handled here reaches no callback, so the caller is not
     * told about it.
     */
    @Override
    public void onWXPayCompleted(PayResp resp) {
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                // The success result carries an empty JSON object; no payment data from resp is
                // passed on.
                onPurchasePayCallback.onPaymentSuccess(Constants.PAY_WEPAY, new JSONObject(), "wechat pay success");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // The failure message is WeChat's own errStr, unlike the fixed texts used in the
                // other branches.
                onPurchasePayCallback.onPaymentFailed(Constants.PAY_WEPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_FAILED, resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onPurchasePayCallback.onPaymentCancel(Constants.PAY_WEPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_CANCEL, "wechat pay cancel");
                break;
                default:
                    break;
        }
    }
}
