/*
 * Adapts the IPoint reporting interface to the ReportHelper singleton. Registration, login and
 * purchase are forwarded only on success, with an empty string as the second argument. Logout,
 * string custom events and pause, resume and destroy are forwarded unchanged. The other callbacks
 * do nothing, and isSupportMethod always answers false.
 */
package com.peldadex.sdk.adreport;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.adreport.bean.FcOrderInfo;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.protocol.IPoint;
import com.peldadex.sdk.utils.XmToken;

import java.math.BigDecimal;

import org.json.JSONObject;

public class FCReporter implements IPoint {
    @Override
    public void onInit() {
        return;
    }

    @Override
    public void onRegister(UToken token, boolean isSuccess) {
        // token must be non-null whenever isSuccess is true, since its user ID is read.
        if (isSuccess)
            ReportHelper.getInstance().onRegister(token.getUserID(), "", isSuccess);
        return;
    }

    public void onLoginStart() {
        return;
    }

    @Override
    public void onLinkUser(String uid) {
        return;
    }

    @Override
    public void onLinkUserFinished(UToken token, boolean isSuccess) {
        return;
    }

    @Override
    public void onLoginFinished(UToken token, boolean isSuccess) {
        if (isSuccess)
            ReportHelper.getInstance().onLoginFinished(token.getUserID(), "", isSuccess);
        return;
    }

    public void onPurchaseStart() {
        return;
    }

    @Override
    public void onPurchaseFinished(PayParams data, boolean isSuccess) {

        if (isSuccess) {
            //元转分
            BigDecimal priceDecimal = new BigDecimal(Double.toString(data.getPrice()));
            int price = priceDecimal.multiply(new BigDecimal(Integer.toString(100))).intValue();

            FcOrderInfo info = new FcOrderInfo();
            info.setOrderId(data.getOrderID());
            // The uid is taken from XmToken rather than from the pay data.
            info.setUid(String.valueOf(XmToken.getInstance().getUserId()));
            info.setProductId(data.getProductId());
            info.setProductName(data.getProductName());
            info.setPrice(price);
            info.setCurrency(data.getCurrencyType());
            info.setRoleId(data.getRoleId());
            info.setServerId(data.getServerId());
            // Creation time and pay type are set to fixed literal strings, not to values from
            // data.
            info.setCreateTime("创建订单时间戳");
            info.setPayType("支付类型");
            ReportHelper.getInstance().onPurchaseFinished(info, isSuccess);
        }

        return;
    }

    @Override
    public void onLogout() {
        ReportHelper.getInstance().onLogout();
        return;
    }

    @Override
    public void reportCustom(String eventName, JSONObject data) {
        return;
    }

    @Override
    public void reportCustom(String eventName, String data) {
        ReportHelper.getInstance().reportCustom(eventName, data);
        return;
    }

    @Override
    public void onPause() {
        ReportHelper.getInstance().onPause();
    }

    @Override
    public void onResume() {
        ReportHelper.getInstance().onResume();
    }

    @Override
    public void onDestory() {
        ReportHelper.getInstance().onDestory();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
