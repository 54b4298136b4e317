/*
 * Builds request bodies for three payment calls (create order, query order state, validate
 * receipt), passes each to SignUtils and HttpSender, and turns the answer into exactly one
 * listener call. Every body starts from the same user fields (app id, stored user id and token)
 * and then adds call-specific fields and a timestamp; create and validate also add a nonce.
 * recordPaySuccess is separate from the requests and only stores a paid receipt in the local
 * database.
 */
package com.xiaomi.mgp.sdk.manager;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关的服务器请求: 创建订单, 查询订单状态, 校验支付凭据
 */
public class PayDataManager {

    private static PayDataManager mInstance;

    public static PayDataManager getInstance() {
        // Created on first use; the inner check stops two threads that both pass the outer check
        // from each making an instance.
        if (mInstance == null) {
            synchronized (PayDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PayDataManager();
                }
            }
        }
        return mInstance;
    }

    //创建订单
    public void createOrder(final int channelId, MiGameOrder order, final OnCreateOrderListener listener) {
        String url = UrlPath.getInstance().createOrder();
        JSONObject params = createUserParams();
        try {
            params.put("channelId", channelId);
            params.put("productId", order.getProductId());
            params.put("productName", order.getProductName());
            params.put("productDesc", order.getProductDesc());
            // The order's money is a string sent as an integer, e.g. "600" becomes 600.
            params.put("money", Integer.parseInt(order.getMoney()));
            params.put("quantity", order.getQuantity());
            params.put("currencyType", order.getCurrencyType());
            params.put("cpOrderId", order.getCpOrderId());
            params.put("cpTransparent", order.getCpTransparent());
            params.put("extraInfo", order.getExtraInfo());
            params.put("platform", "android");
            params.put("timestamp", StampUtils.timestamp());
            params.put("nonce", StampUtils.randstamp(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(params);
        HttpSender.sendSynPost(url, params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // A success answer without a data object is reported as a failure with the
                // server's code and message.
                if (data == null) {
                    listener.onCreateOrderFailed(code, channelId, msg);
                    return;
                }
                // 以服务器返回的渠道为准
                listener.onCreateOrderSuccess(data.optInt("channelId", channelId), data, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("MiGameSDK", "PayDataManager createOrder failed -->" + code + " " + msg);
                listener.onCreateOrderFailed(code, channelId, msg);
            }
        });
    }

    //查询订单状态
    public void queryOrder(final int channelId, final String orderId, final OnQueryOrderListener listener) {
        JSONObject params = createUserParams();
        try {
            params.put("channelId", channelId);
            params.put("orderId", orderId);
            params.put("timestamp", StampUtils.timestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().queryOrder(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // 订单状态: 2 支付成功, 3 发货成功; 其他状态(未支付、支付中等)视为状态未知
                int state = data != null ? data.optInt("state") : 0;
                // A null data object counts as state 0 and so is reported as unknown.
                if (state == 2 || state == 3) {
                    listener.onQueryOrderFinished(channelId, Constants.PurchaseCode.CODE_PAY_ORDER_QUERY_SUCCESS, orderId, msg);
                } else {
                    listener.onQueryOrderFinished(channelId, Constants.PurchaseCode.CODE_PAY_ORDER_QUERY_UNKNOWN, orderId, msg);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("MiGameSDK", "PayDataManager queryOrder failed -->" + code + " " + msg);
                // A failed request is reported apart from an unknown state, with the same channel
                // and orderId so the caller can tell which order it was.
                listener.onQueryOrderFinished(channelId, Constants.PurchaseCode.CODE_PAY_ORDER_QUERY_FAILED, orderId, msg);
            }
        });
    }

    //服务器校验渠道支付凭据
    public void validateReceipt(final int channelId, JSONObject receipt, final OnValidateReceiptListener listener) {
        String url = UrlPath.getInstance().validateReceipt();
        JSONObject params = createUserParams();
        try {
            params.put("channelId", channelId);
            // The order id is read from the receipt itself; a receipt without one sends an empty
            // string.
            params.put("orderId", receipt.optString("orderId"));
            // The whole receipt is sent again as its JSON text under "receipt".
            params.put("receipt", receipt.toString());
            params.put("timestamp", StampUtils.timestamp());
            params.put("nonce", StampUtils.randstamp(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(params);
        HttpSender.sendSynPost(url, params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // Any success answer counts as validated; the returned data and code are not
                // examined.
                listener.onValidateReceiptFinished(channelId, Constants.PurchaseCode.CODE_PAY_ORDER_VALIDATE_SUCCESS, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("MiGameSDK", "PayDataManager validateReceipt failed -->" + code + " " + msg);
                listener.onValidateReceiptFinished(channelId, Constants.PurchaseCode.CODE_PAY_ORDER_VALIDATE_FAILED, msg);
            }
        });
    }

    /**
     * 渠道支付成功后先把凭据记录到本地, 再交给服务器校验
     */
    public void recordPaySuccess(String orderId, int channelId, JSONObject result) {
        // The receipt is saved as its JSON text; saving the same orderId again replaces the row,
        // and nothing is saved before DBManagerOperation.init.
        DBManagerOperation.savePaidOrder(orderId, channelId, result.toString());
    }

    /**
     * appid, 当前用户id和token; 请求时token会被替换成 MiToken 中的服务器token
     */
    private JSONObject createUserParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", MiGameSdk.getInstance().getAppId());
            // A missing stored user id is sent as 0.
            params.put("userId", SharedPreferencesUtil.getInstance().getLong("userId", 0));
            params.put("token", SharedPreferencesUtil.getInstance().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Success reports the channel from the server's data, which can differ from the one requested;
     * failure always reports the requested channel.
     */
    public interface OnCreateOrderListener {
        void onCreateOrderSuccess(int channelId, JSONObject data, String msg);

        void onCreateOrderFailed(int code, int channelId, String msg);
    }

    /**
     * state receives one of the PurchaseCode query codes, never the raw state number from the
     * server.
     */
    public interface OnQueryOrderListener {
        void onQueryOrderFinished(int channelId, int state, String orderId, String msg);
    }

    /**
     * code is the validate success or failed PurchaseCode, never the server's own code.
     */
    public interface OnValidateReceiptListener {
        void onValidateReceiptFinished(int channelId, int code, String msg);
    }
}
