/*
 * A singleton that routes payments to pay plugins keyed by channel id. init loads and initializes
 * the plugins; until then the map is empty and pay only logs. pay either goes straight to
 * payChannel when one channel exists or opens PurchaseActivity to let the user choose. payChannel
 * shows a waiting dialog, creates a server order, and startPayment hands that order to the plugin.
 * A plugin success is confirmed with the server, by receipt validation or by an order query,
 * before the listener fires and deliverPurchaseResult reports to the SDK. orderQueue keeps the
 * in-flight order so queryOrder can check it again later.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.MiGameCode;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProxy {
    /**
     * Created lazily with double-checked locking on the class object.
     */
    private static PayProxy mInstance;
    /**
     * Maps channel id to plugin. It starts empty and is replaced by init.
     */
    private Map<Integer, IPay> payMap = new HashMap<>();
    /**
     * A single dialog instance reused for every payment.
     */
    private WaitingFragment waitingFragment;
    /**
     * Holds the in-flight order per channel. startPayment adds to it, and every terminal callback
     * clears it completely.
     */
    private HashMap<Integer, MiGameOrder> orderQueue = new HashMap();

    public static PayProxy getInstance() {
        if (mInstance == null) {
            synchronized (PayProxy.class) {
                if (mInstance == null) {
                    mInstance = new PayProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each plugin receives the SDK context and configurations. Calling init again re-reads the map
     * and initializes every plugin again.
     */
    public void init() {
        payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        SDKConfigurations configs = MiGameSdk.getInstance().getSdkConfigurations();
        for (Map.Entry<Integer, IPay> entry : payMap.entrySet()) {
            entry.getValue().init(MiGameSdk.getInstance().getContext(), configs);
            Log.d("MiGameSDK", "PayProxy call init --->" + entry.getValue());
        }
    }

    /**
     * Every plugin receives every result, because no filtering by request code happens here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "PayProxy onActivityResult -->" + requestCode);
        for (Map.Entry<Integer, IPay> entry : payMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pay(Activity activity, MiGameOrder order){
        if (payMap.isEmpty()) {
            Log.e("MiGameSDK", "there is no payment,please check your properties");
            return;
        }
        if (order == null) {
            Log.e("MiGameSDK", "order can not be null,please check");
            return;
        }
        // 只有一个支付渠道的时候，直接跳过
        if (payMap.size() == 1) {
            // With one entry, its key is the channel. For example, {5: plugin} leads to
            // payChannel(activity, 5, order) with no chooser screen.
            int channelId = payMap.keySet().iterator().next();
            payChannel(activity,channelId, order);
            return;
        }
        // The order travels as an intent extra, so MiGameOrder must be Parcelable or Serializable
        // for putExtra to accept it.
        Intent intent = new Intent(activity, PurchaseActivity.class);
        // 跳转到专门的支付页面
        intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_PURCHASE_PAY_VIEW);
        intent.putExtra("EXTRA_ORDER_DATA", order);
        activity.startActivity(intent);
    }

    public void payChannel(Activity activity,final int channelId, final MiGameOrder order) {
        if (payMap.isEmpty()) {
            Log.d("MiGameSDK", "there is no payment,please check your properties");
            return;
        }
        // An unknown channel or a null order is rejected before any dialog is shown.
        if (!payMap.containsKey(channelId) || order == null) {
            Log.d("MiGameSDK", "params error,please check your channelId or order");
            return;
        }
        // The dialog stays up until order creation fails or a plugin, validation or query callback
        // ends the flow and dismisses it.
        showLoading(activity, channelId);
        PayDataManager.getInstance().createOrder(channelId, order, new PayDataManager.OnCreateOrderListener() {
            @Override
            public void onCreateOrderSuccess(final int channel, JSONObject data, String msg) {
                // The server order id, createtime, extension and channel are copied onto the order
                // before the plugin sees it. Later callbacks and queryOrder rely on this id.
                String orderId = data.optString("orderId");
                order.setOrderId(orderId);
                // 埋点
                Analytics.track(BeanFactory.createOrder("165.64.3.1.2501", 0, 510049, orderId, channel));
                order.setOrderId(data.optString("orderId"));
                order.setCreatetime(data.optLong("createtime"));
                order.setExtension(data.optString("extension"));
                order.setChannelId(channel);
                // The listener turns each outcome into an SDK result, a toast and a tracked event
                // whose second argument is 0 for success, 2 for cancel and 1 for failure.
                startPayment(channel, order, new OnPurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(int channelId, int state, int code, MiGamePurchase purchaseResult) {
                        deliverPurchaseResult(channelId, state, code, order.getOrderId());
                        Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_success"), Toast.LENGTH_SHORT).show();
                        // 埋点
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 0, code, order.getOrderId(), channelId));
                    }

                    @Override
                    public void onPurchaseCancel(int channelId, int state, int code) {
                        deliverPurchaseResult(channelId, state, code, order.getOrderId());
                        Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_cancel"), Toast.LENGTH_SHORT).show();
                        // 埋点
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 2, code, order.getOrderId(), channelId));
                    }

                    @Override
                    public void onPurchaseFailed(int channelId, int state, int code) {
                        deliverPurchaseResult(channelId, state, code, order.getOrderId());
                        // 510050 gets the unsupported-channel message; every other code gets the
                        // generic failure text.
                        if (code == 510050) {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed"), Toast.LENGTH_SHORT).show();
                        }
                        // 埋点
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 1, code, order.getOrderId(), channelId));
                    }
                });
                // 埋点
                Analytics.track(BeanFactory.createOrder("165.64.3.1.2502", channel));
            }

            @Override
            public void onCreateOrderFailed(int code, int channel, String msg) {
                dismissLoading();
                String errMsg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed");
                // The default code is 510048. Codes 2008 to 2010 switch to 510059 with the
                // token-expired text. The result goes out with state 52002 and a null order id,
                // since no order exists.
                int errCode = 510048;
                if (code == 2009 || code == 2008 || code == 2010) {
                    errMsg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    errCode = 510059;
                }
                deliverPurchaseResult(channel, 52002, errCode, null);
                Toast.makeText(MiGameSdk.getInstance().getContext(), errMsg, Toast.LENGTH_SHORT).show();
                Analytics.track(BeanFactory.createOrder("165.64.3.1.2501", 1, errCode, "", channel));
            }
        });
        // 埋点
        Analytics.track(BeanFactory.createOrder("165.64.3.1.2500", channelId));
    }

    /**
     * 查询当前可以支付的商品列表
     */
    public void queryProducts(List<String> productIds){
        // Only the plugin registered under PAY_GOOGLEPAY is asked. Its outcome goes to the SDK as
        // the success code with the product map, or as the failure code with null.
        IPay pay = payMap.get(Constants.PAY_GOOGLEPAY);
        pay.queryProducts(MiGameSdk.getInstance().getContext(), productIds, new OnQueryProductsListener() {
            @Override
            public void onQueryProductsSuccess(int channelId, Map<String, MiGameProduct> products) {
                MiGameSdk.getInstance().onQueryProductsCompleted(MiGameCode.CODE_QUERY_PRODUCTS_SUCCESS, products);
            }

            @Override
            public void onQueryProductsFailed(int channelId, String msg) {
                MiGameSdk.getInstance().onQueryProductsCompleted(MiGameCode.CODE_QUERY_PRODUCTS_FAILED, null);
            }
        });
    }

    /**
     * 完成支付的流程
     */
    public void startPayment(final int channelId, final MiGameOrder order, final OnPurchaseListener listener) {
        // With no plugins this returns without ever calling the listener.
        if (payMap.isEmpty()) {
            return;
        }
        // put replaces any earlier order queued for the same channel.
        orderQueue.put(channelId, order);
        IPay pay = payMap.get(channelId);
        pay.pay(MiGameSdk.getInstance().getContext(), order, new OnPurchasePayCallback() {
            @Override
            public void onPaymentSuccess(int channelId, JSONObject result, String msg) {
                // 所有支付结果都通过服务器端校验
                // 埋点
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 0,510051, order.getOrderId(), channelId));
                // Channel 1 records the plugin result under its orderId and then validates the
                // receipt. If orderId is missing, recording is skipped but validation still runs.
                // Every other channel asks the server for the order state instead.
                if (channelId == 1) {
                    try {
                        String orderId = result.getString("orderId");
                        PayDataManager.getInstance().recordPaySuccess(orderId, channelId, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    validatePaymentReceipt(channelId, order, result, listener);
                } else {
                    queryOrderState(channelId, order, listener);
                }
            }

            @Override
            public void onPaymentCancel(int channelId, int code,String msg) {
                // Cancel and failure end the flow without a server check: the dialog closes, the
                // queue empties, and the listener gets state 52003 or 52002.
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseCancel(channelId, 52003, code);
                // 埋点
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 2, code, order.getOrderId(), channelId));
            }

            @Override
            public void onPaymentFailed(int channelId, int code,String msg) {
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseFailed(channelId, 52002, code);
                // 埋点
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 1, code, order.getOrderId(), channelId));
            }
        });

    }


    /**
     * 支付完成时校验服务器端的支付结果
     */
    private void validatePaymentReceipt(int channelId, MiGameOrder order, JSONObject receipt, final OnPurchaseListener listener) {
        // Only code 510057 counts as success, reported with state 52001 and a null purchase; any
        // other code is a failure with state 52002.
        PayDataManager.getInstance().validateReceipt(channelId, receipt, new PayDataManager.OnValidateReceiptListener() {
            @Override
            public void onValidateReceiptFinished(int channelId, int code, String msg) {
                dismissLoading();
                orderQueue.clear();
                if (code != 510057) {
                    listener.onPurchaseFailed(channelId, 52002, code);
                } else {
                    listener.onPurchaseSuccess(channelId, 52001, code, null);
                }
            }
        });
    }

    /**
     * 主动向服务器发查询订单状态的请求
     */
    public void queryOrder() {
        // Checks the in-flight order again on demand. It uses whichever channel the HashMap
        // iterator returns first, clears the queue, and delivers the server state with code
        // 510055.
        if (orderQueue.isEmpty()) {
            Log.e("MiGameSDK", "the current orderQueue is empty");
            return;
        }
        final int channel = orderQueue.keySet().iterator().next();
        final MiGameOrder order = orderQueue.get(channel);
        PayDataManager.getInstance().queryOrder(channel, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channelId, int state,String orderId, String msg) {
                orderQueue.clear();
                if (state != 510054) {
                    deliverPurchaseResult(channelId, state, 510055, orderId);
                } else {
                    deliverPurchaseResult(channelId, state, 510055, orderId);
                }
            }
        });
    }

    /**
     * State 510054 is the only success. Any other state is passed as the failure code, so the
     * caller sees the server state itself.
     */
    public void queryOrderState(final int channelId, final MiGameOrder order, final OnPurchaseListener listener) {
        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channel, int state, String orderId, String msg) {
                dismissLoading();
                orderQueue.clear();
                if (state != 510054) {
                    listener.onPurchaseFailed(channel, 52002, state);
                } else {
                    listener.onPurchaseSuccess(channel, 52001, state, null);
                }
            }
        });
    }

    /**
     * The single point where purchase outcomes from this class reach the SDK.
     */
    public void deliverPurchaseResult(int channelId, int state, int code, String orderId){
        MiGameSdk.getInstance().onEnterPurchaseCompleted(channelId, state, code, orderId);
    }

    /**
     * The fragment is created once and cannot be cancelled. The isAdded check returns before
     * setArguments and add, so a second payChannel call while the dialog is showing leaves it
     * untouched. commitAllowingStateLoss lets the commit proceed even after the activity has saved
     * its state.
     */
    private void showLoading(Activity activity, int channelId) {
        Bundle data = new Bundle();
        data.putInt("channelId", channelId);
        data.putString("desc", ResourceHelper.getString(activity, "migame_pay_paying"));
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        if (waitingFragment.isAdded()){
            // 防止重复添加
            return;
        }
        waitingFragment.setArguments(data);
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(waitingFragment, "waiting");
        transaction.commitAllowingStateLoss();
    }


    /**
     * Does nothing before the first showLoading. Otherwise it dismisses while allowing state loss,
     * like the commit in showLoading.
     */
    private void dismissLoading() {
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Carries the outcome of one payment. In this class, state is 52001 for success, 52002 for
     * failure and 52003 for cancel.
     */
    public interface OnPurchaseListener {
        void onPurchaseSuccess(int channelId, int state, int code, MiGamePurchase purchaseResult);

        void onPurchaseCancel(int channelId, int state, int code);

        void onPurchaseFailed(int channelId, int state, int code);
    }

    /**
     * Passed to the plugin's queryProducts; queryProducts forwards both outcomes to the SDK.
     */
    public interface OnQueryProductsListener {
        void onQueryProductsSuccess(int channelId, Map<String, MiGameProduct> products);

        void onQueryProductsFailed(int channelId, String msg);
    }
}
