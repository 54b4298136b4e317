/*
 * Asks the payment server for a logged-in user's restorable product IDs and for the state of a
 * single order. Both public methods need a successful login token from PeldaDexSDK, and without
 * one they report failure at once on the calling thread. Otherwise the HTTP post runs on the SDK
 * thread pool. queryOrder turns the server's numeric state into a ReceiptsResult, and results
 * built from a server reply go back through a Handler on the main thread.
 */
package com.peldadex.sdk.utils.extra;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseHelper {

    //查询订单
    private static final String Q_ORDER_PATH = "/pay/queryOrder_v3";

    //恢复
    private static final String Q_RESTORE_PATH = "/pay/restorePurchase_v3";

    /**
     * Bound to the main Looper, so anything posted through it runs on the UI thread whatever
     * thread the request finished on.
     */
    private static final Handler mHander = new Handler(Looper.getMainLooper());

    /**
     * Posts appID and userID to the restore endpoint and returns its productIdList; success is
     * true only when that list is non-empty.
     */
    public static void querySubscribeProducts(final OnSubscribesQueryCallback callback) {
        Log.i("PeldaDexSDK", "restorePurchase start...");
        UToken uToken = PeldaDexSDK.getInstance().getUToken();
        // Checked before any network work; in that case the callback is called directly on the
        // caller's thread, not through mHander.
        if (uToken == null || !uToken.isSuc()) {
            Log.e("PeldaDexSDK", "please login first before restore purchases");
            callback.onResult(false, new ArrayList<>());
            return;
        }
        // URL, app ID and user ID are read on the calling thread and captured as finals for the
        // worker task.
        final String targetUrl = PathConstants.getInstance().getBaseUrl() + Q_RESTORE_PATH;
        final long appId = PeldaDexSDK.getInstance().getAppID();
        final String userId = uToken.getUserID();

        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                // The long is sent as its decimal string, e.g. 12345 becomes "12345".
                params.put("appID", appId + "");
                params.put("userID", userId);

                JSONObject backJson = PeldaDexHttpUtils.sendV3Post(targetUrl, params);
                // A null reply counts as failure with an empty list.
                if (backJson == null) {
                    setResult(false, new ArrayList<String>(), callback);
                    return;
                }

                Log.i("PeldaDexSDK", "restorePurchase result ->" + backJson.toString());

                // A missing or empty array also reports failure, so a user with nothing to restore
                // gets success false and an empty list.
                JSONArray restoreArray = backJson.optJSONArray("productIdList");
                if (restoreArray != null && restoreArray.length() > 0) {
                    ArrayList<String> restoreList = new ArrayList<>();
                    for (int i = 0; i < restoreArray.length(); i++) {
                        // optString turns each element into a string, so the list keeps the
                        // array's order and length.
                        String productId = restoreArray.optString(i);
                        restoreList.add(productId);
                    }

                    setResult(true, restoreList, callback);
                } else {
                    setResult(false, new ArrayList<>(), callback);
                }
            }
        });
    }

    /**
     * Overload for the product list; the null check on callback runs on the main thread just
     * before delivery.
     */
    private static void setResult(boolean success, final ArrayList<String> list, final OnSubscribesQueryCallback callback) {

        Log.i("PeldaDexSDK", "restorePurchase setResult -> " + list);

        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(success, list);
                }
            }
        });
    }


    /**
     * 手动查询订单
     */
    public static void queryOrder(final String orderId, final String cpOrderId, final OnQueryCallback callback) {
        // Fails fast, reporting false with a null result on the caller's thread, when there is no
        // login or when either ID is empty.
        UToken uToken = PeldaDexSDK.getInstance().getUToken();
        if (uToken == null || !uToken.isSuc()) {
            Log.e("PeldaDexSDK", "please login first before query order");
            callback.onQueryOrderCompleted(false, null);
            return;
        }

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(cpOrderId)) {
            Log.e("PeldaDexSDK", "orderId or cpOrderId can not be null");
            callback.onQueryOrderCompleted(false, null);
            return;
        }

        final String targetUrl = PathConstants.getInstance().getBaseUrl() + Q_ORDER_PATH;
        final long appId = PeldaDexSDK.getInstance().getAppID();
        final String userId = uToken.getUserID();


        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {

                // cpOrderId goes to the server under the key gameOrderId, the same name
                // ReceiptsResult stores it under.
                Map<String, String> params = new HashMap<>();
                params.put("appID", appId + "");
                params.put("userID", userId);
                params.put("orderId", orderId);
                params.put("gameOrderId", cpOrderId);

                JSONObject backJson = PeldaDexHttpUtils.sendV3Post(targetUrl, params);
                // Callers must handle a null ReceiptsResult for this case as well as for the
                // checks above.
                if (backJson == null) {
                    callback.onQueryOrderCompleted(false, null);
                    return;
                }

                Log.e("PeldaDexSDK", "queryOrder result ->" + backJson.toString());

                // optInt and optLong give 0 when a key is missing, so a reply with no state reads
                // as state 0, payment failed, and its transaction time is 0.
                int state = backJson.optInt("state");
                long completeTime = backJson.optLong("completeTime");

                // The raw state is kept as the code even for unknown values, so a caller can tell
                // state 9 from state 12 although both get the generic description.
                final ReceiptsResult receiptResult = new ReceiptsResult(orderId, cpOrderId);
                receiptResult.setCode(state);
                receiptResult.setTransTime(completeTime);
                // Only states 2 (payment succeeded) and 3 (delivery succeeded) set success;
                // paying, refund pending, refunded, abnormal order and delivery-failed all report
                // false.
                switch (state) {
                    case 0:
                        // 订单支付失败
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("订单支付失败");
                        break;
                    case 1:
                        // 订单支付中
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("订单支付中");
                        break;
                    case 2:
                        // 订单支付成功
                        receiptResult.setSuc(true);
                        receiptResult.setDesc("订单支付成功");
                        break;
                    case 3:
                        // 订单发货成功
                        receiptResult.setSuc(true);
                        receiptResult.setDesc("订单发货成功");
                        break;

                    case 4:
                        // 退订中
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("退订中");
                        break;
                    case 5:
                        // 退订完成
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("退订完成");
                        break;

                    case 6:
                        // 订单异常
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("订单异常");
                        break;

                    case 7:
                        // 发货失败
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("发货失败");
                        break;

                    // Any state outside 0 to 7 gets a generic description asking the user to
                    // contact support.
                    default:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("未知状态,请联系客服");
                        break;

                }

                Log.e("PeldaDexSDK", "query receiptResult->" + receiptResult.toString());

                // Only the result is passed, so the success flag delivered is the one the switch
                // set.
                setResult(receiptResult, callback);
            }
        });

    }

    /**
     * Overload for order queries; hands isSuc and the whole result to the callback on the main
     * thread.
     */
    private static void setResult(final ReceiptsResult receiptResult, final OnQueryCallback callback) {
        Log.e("PeldaDexSDK", "queryOrder setResult -> " + receiptResult.toString());
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onQueryOrderCompleted(receiptResult.isSuc(), receiptResult);
                }
            }
        });
    }


}
