/*
 * Runs an Alipay payment for an order and reports the outcome through the caller's
 * OnPurchasePayCallback. pay stores the activity and callback, then starts a thread that takes the
 * order string from the "body" key of the order's extension JSON and calls the blocking
 * PayTask.payV2. That thread posts either an error message or the raw result map to payHandle,
 * which wraps the map in AliResult and chooses success, cancel or failure from its status. The
 * callback field is shared by pay and the handler, so a later pay call redirects any result still
 * pending.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AliPay implements IPay {

    private Activity mActivity;



    /**
     * Assigned on each pay call, possibly as null, and read by payHandle when a result arrives, so
     * every use checks it first.
     */
    private OnPurchasePayCallback onPurchasePayCallback;


    /**
     * payHandle tests only UNEXPECTED_ERROR; a message with any other code is treated as carrying
     * a payV2 result map.
     */
    private static final int SDK_PAY_FLAG = 1810;
    private static final int UNEXPECTED_ERROR = 1404;

    @Override
    public void init(Activity act, SDKConfigurations configurations) {

        Log.d("MiGameSDK","alipay call init success");
        CnPurchaseRouter.getInstance().setupRouter(Constants.PAY_ALIPAY);

    }


    /**
     * Built without a Looper, so it delivers on the looper of the thread that constructs AliPay,
     * moving payV2's result off the worker thread before callbacks run.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == UNEXPECTED_ERROR){
                if(onPurchasePayCallback != null){
                    onPurchasePayCallback.onPaymentFailed(Constants.PAY_ALIPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_FAILED, "alipay failed");
                }
                return;
            }

            @SuppressWarnings("unchecked")
            AliResult aliResult = new AliResult((Map<String, String>) msg.obj);
            // A null or missing status matches none of the checks below and ends as a failure; an
            // empty status string is reported as a cancel, not a failure.
            String result = aliResult.getResult();
            String resultStatus = aliResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                if(null != onPurchasePayCallback){
                    onPurchasePayCallback.onPaymentSuccess(Constants.PAY_ALIPAY, new JSONObject(), "");
                }
            } else if (TextUtils.equals(resultStatus, "") || TextUtils.equals(resultStatus, "6001")) {
                // 用户取消
                if(null != onPurchasePayCallback){
                onPurchasePayCallback.onPaymentCancel(Constants.PAY_ALIPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_CANCEL, "alipay cancel");
                }
            } else {
                // 支付失败
                if (null != onPurchasePayCallback) {
                    onPurchasePayCallback.onPaymentFailed(Constants.PAY_ALIPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_FAILED, "alipay failed");
                }
            }
        }
    };

    @Override
    public void pay(final Activity activity, final MiGameOrder order,OnPurchasePayCallback onPurchasePayCallback) {

        this.mActivity = activity;
        this.onPurchasePayCallback = onPurchasePayCallback;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String orderInfo = null;

                // An unparsable extension or a missing "body" key leaves orderInfo null, which
                // ends in the error branch below.
                try {
                    JSONObject jsonObject = new JSONObject(order.getExtension());
                    orderInfo = jsonObject.getString("body");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getString returns the text "null" for a JSON null value, so that string is
                // rejected along with an empty one.
                if(TextUtils.isEmpty(orderInfo) || TextUtils.equals("null", orderInfo)){
                    Message payResult = Message.obtain();
                    payResult.what = UNEXPECTED_ERROR;

                    payHandle.sendMessage(payResult);


                    return;
                }


                // PayTask gets the activity from the field, not the parameter; payV2 blocks until
                // the Alipay flow ends, which is why it runs on this worker thread.
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandle.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    public void queryProducts(Activity act, List<String> queryIds, PayProxy.OnQueryProductsListener queryProductsListener) {

        Log.d("MiGameSDK","alipay call queryProducts success");

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        Log.d("MiGameSDK","alipay call onActivityResult success");

    }

    @Override
    public void onDestroy() {

        Log.d("MiGameSDK","alipay call onDestroy success");

    }


    /**
     * Copies the three known keys out of the map payV2 returns; other keys are ignored, and a null
     * map leaves every field null.
     */
    private static class AliResult {

        private String resultStatus;
        private String result;
        private String memo;

        public AliResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo=" + "{" + memo
                    + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
    }


}
