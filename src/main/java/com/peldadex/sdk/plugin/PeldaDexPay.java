/*
 * Routes a game's payment calls to a channel payment plugin loaded by PluginFactory, falling back
 * to SimpleDefaultPay when none loads, so init must run before pay and payCustom, which return
 * silently while no plugin is set. When the SDK reports isGetOrder, pay and payCustom first fetch
 * a server order on a background GetOrderTask, copy the returned order ID and extensions into the
 * same PayParams and only then hand it to the plugin; otherwise the plugin is called at once. For
 * single-player games the fetched order is appended to a JSON array kept under one StoreUtils key,
 * which removeOrder prunes and checkFailedOrders replays through an IAdditionalPay plugin.
 */
package com.peldadex.sdk.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.IAdditionalPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexProxy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.additional.GameProductUitl;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UOrder;
import com.peldadex.sdk.protocol.IPay;
import com.peldadex.sdk.protocol.IPay2;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.utils.StoreUtils;
import com.peldadex.sdk.utils.XmToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏调用支付方法的入口类
 *
 */
public class PeldaDexPay {

    /**
     * Preference key under which pending single-game orders are kept as one JSON array string;
     * storeOrder, removeOrder and checkFailedOrders all read and write this same key.
     */
    private static final String PAY_STORE_KEY = "xmgamepaystorekey";

    /**
     * Created lazily by getInstance; the private constructor leaves payPlugin null until init
     * runs.
     */
    private static PeldaDexPay instance;
    /**
     * Channel plugin chosen in init; while it is null, pay and payCustom return at once and
     * isSupport returns false.
     */
    private IPay payPlugin;
    // 物品信息
    private PayParams currPayParams = null;

    private PeldaDexPay() {
    }

    public static PeldaDexPay getInstance() {
        if (instance == null) {
            instance = new PeldaDexPay();
        }
        return instance;
    }

    /**
     * 游戏调用初始化方法
     */
    public void init() {
        // initPlugin may return null when no plugin of IPay.PLUGIN_TYPE loads; the fallback below
        // keeps payPlugin non-null once init has run.
        this.payPlugin = (IPay) PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
        if (payPlugin == null) {
            payPlugin = new SimpleDefaultPay(); //默认支付类
        }
    }

    /**
     * 是否支持某种操作
     * @param method fetchProduces 方法名称
     */
    public boolean isSupport(String method) {
        // Before init there is no plugin, so every method is reported as unsupported.
        if (payPlugin == null) {
            return false;
        }
        return payPlugin.isSupportMethod(method);
    }

    /**
     * 获取goods列表
     * @param productId 商品唯一标识ID
     *                  列表
     */
    public void fetchProducts(List<String> productId) {
        // The channel is asked first; if the plugin is absent or does not declare fetchProducts
        // support, the same list goes to GameProductUitl instead.
        if (payPlugin != null && payPlugin.isSupportMethod("fetchProducts")) {
            Log.i("PeldaDexSDK", "fetchProducts use channel method");
            payPlugin.fetchProducts(productId);
        } else {
            Log.i("PeldaDexSDK", "fetchProducts use u8 method");
            GameProductUitl.getInstance().load(productId);
        }
    }

    /**
     * 游戏调用支付方法的入口
     */
    public void pay(PayParams data) {
        // Calls made before init are dropped with no callback to the game.
        if (payPlugin == null) {
            return;
        }

        // Stored before the order branch, so getCurrPayParams returns this purchase even while the
        // asynchronous order fetch runs; GetOrderTask later mutates this same object.
        currPayParams = data;

        Log.d("PeldaDexSDK", "****PayParams Print Begin****");
        Log.d("PeldaDexSDK", "productId=" + data.getProductId());
        Log.d("PeldaDexSDK", "productName=" + data.getProductName());
        Log.d("PeldaDexSDK", "productDesc=" + data.getProductDesc());
        Log.d("PeldaDexSDK", "buyNum=" + data.getBuyNum());
        Log.d("PeldaDexSDK", "price=" + data.getPrice());
        Log.d("PeldaDexSDK", "currency=" + data.getCurrencyType());
        Log.d("PeldaDexSDK", "coinNum=" + data.getCoinNum());
        Log.d("PeldaDexSDK", "serverId=" + data.getServerId());
        Log.d("PeldaDexSDK", "serverName=" + data.getServerName());
        Log.d("PeldaDexSDK", "roleId=" + data.getRoleId());
        Log.d("PeldaDexSDK", "roleName=" + data.getRoleName());
        Log.d("PeldaDexSDK", "roleLevel=" + data.getRoleLevel());
        Log.d("PeldaDexSDK", "vip=" + data.getVip());
        Log.d("PeldaDexSDK", "orderID=" + data.getOrderID());
        Log.d("PeldaDexSDK", "extension=" + data.getExtension());
        Log.d("PeldaDexSDK", "gameOrderId=" + data.getGameOrderId());
        Log.d("PeldaDexSDK", "currencyType=" + data.getCurrencyType());
        Log.d("PeldaDexSDK", "****PayParams Print End****");

        // With server-side order creation the plugin call is deferred to
        // GetOrderTask.onPostExecute; otherwise the game-supplied order ID is tracked and the
        // plugin is called synchronously on this thread.
        if (PeldaDexSDK.getInstance().isGetOrder()) {
            startOrderTask(data, null);
        } else {
            // 调用支付前，记录订单状态
            Analytics.track(BeanFactory.createOrder("165.64.2.1.2499", 0, data.getOrderID()));
            payPlugin.pay(data);
        }

    }

    /**
     * 自定义支付接口
     *
     * @param data
     * @param action 自定义的action动作
     */
    public void payCustom(PayParams data, String action) {
        if (payPlugin == null) {
            return;
        }

        // Same flow as pay, except the action travels with the task; in the direct branch below
        // payPlugin.payCustom is called without checking isSupportMethod, whereas GetOrderTask
        // checks it first.
        currPayParams = data;

        Log.d("PeldaDexSDK", "****PayParams Print Begin****");
        Log.d("PeldaDexSDK", "productId=" + data.getProductId());
        Log.d("PeldaDexSDK", "productName=" + data.getProductName());
        Log.d("PeldaDexSDK", "productDesc=" + data.getProductDesc());
        Log.d("PeldaDexSDK", "buyNum=" + data.getBuyNum());
        Log.d("PeldaDexSDK", "price=" + data.getPrice());
        Log.d("PeldaDexSDK", "currency=" + data.getCurrencyType());
        Log.d("PeldaDexSDK", "coinNum=" + data.getCoinNum());
        Log.d("PeldaDexSDK", "serverId=" + data.getServerId());
        Log.d("PeldaDexSDK", "serverName=" + data.getServerName());
        Log.d("PeldaDexSDK", "roleId=" + data.getRoleId());
        Log.d("PeldaDexSDK", "roleName=" + data.getRoleName());
        Log.d("PeldaDexSDK", "roleLevel=" + data.getRoleLevel());
        Log.d("PeldaDexSDK", "vip=" + data.getVip());
        Log.d("PeldaDexSDK", "orderID=" + data.getOrderID());
        Log.d("PeldaDexSDK", "extension=" + data.getExtension());
        Log.d("PeldaDexSDK", "gameOrderId=" + data.getGameOrderId());
        Log.d("PeldaDexSDK", "currencyType=" + data.getCurrencyType());
        Log.d("PeldaDexSDK", "****PayParams Print End****");

        if (PeldaDexSDK.getInstance().isGetOrder()) {
            startOrderTask(data, action);
        } else {
            // 调用支付前，记录订单状态
            Analytics.track(BeanFactory.createOrder("165.64.2.1.2499", 0, data.getOrderID()));
            payPlugin.payCustom(data, action);
        }

    }

    /**
     * 订单做本地存储
     **/
    private void storeOrder(PayParams payParams) {
        // Reads the whole stored array, appends one object holding orderId, productId, productName
        // and extension, and rewrites the key; a missing or empty value starts a fresh array, and
        // a stored value that is not a JSON array throws inside the try so nothing is written.
        Log.d("PeldaDexSDK", "begin store order:");
        Context context = PeldaDexSDK.getInstance().getContext();
        String orders = StoreUtils.getString(context, PAY_STORE_KEY);
        if (TextUtils.isEmpty(orders)) {
            orders = "[]";
        }
        // A null payParams leaves storage untouched.
        if (payParams != null) {
            try {
                Log.d("PeldaDexSDK", "store order pay data info:");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", payParams.getOrderID());
                jsonObject.put("productId", payParams.getProductId());
                jsonObject.put("productName", payParams.getProductName());
                jsonObject.put("extension", payParams.getExtension());
                JSONArray array = new JSONArray(orders);
                array.put(jsonObject);
                StoreUtils.putString(context, PAY_STORE_KEY, array.toString());
                Log.d("PeldaDexSDK", "store order success." + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * remove a order from pref
     *
     * @param orderId:订单id
     * @return PayParams
     */
    public PayParams removeOrder(String orderId) {
        // Rebuilds the array without the entries whose orderId equals the argument and writes it
        // back, returning a PayParams rebuilt from the matched entry with only its four stored
        // fields. For example, stored [{orderId:A},{orderId:B}] and removeOrder("A") leaves
        // [{orderId:B}] and returns params for A; if nothing matches, the array is rewritten
        // unchanged and null is returned.
        PayParams payParams = null;
        Log.d("PeldaDexSDK", "begin to remove order from store." + orderId);
        // Null or empty IDs return before storage is read.
        if (TextUtils.isEmpty(orderId))
            return null;
        Context context = PeldaDexSDK.getInstance().getContext();
        String orders = StoreUtils.getString(context, PAY_STORE_KEY);
        if (TextUtils.isEmpty(orders)) {
            orders = "[]";
        }
        try {
            JSONArray orderArr = new JSONArray(orders);
            JSONArray newArr = new JSONArray();
            for (int i = 0; i < orderArr.length(); i++) {
                JSONObject orderJson = orderArr.getJSONObject(i);
                // If several entries share the ID, all are dropped and the params from the last
                // one are returned.
                if (orderId.equals(orderJson.optString("orderId", ""))) {
                    Log.d("PeldaDexSDK", "remove order from store:" + orderId);
                    payParams = new PayParams();
                    payParams.setOrderID(orderId);
                    payParams.setProductId(orderJson.optString("productId"));
                    payParams.setProductName(orderJson.optString("productName"));
                    payParams.setExtension(orderJson.optString("extension"));
                } else {
                    newArr.put(orderJson);
                }
            }
            // If parsing fails mid-loop the catch skips this write and storage stays as it was,
            // but a match found before the failure is still returned.
            StoreUtils.putString(context, PAY_STORE_KEY, newArr.toString());
            Log.d("PeldaDexSDK", "remove order success." + orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payParams;
    }

    /**
     * check orders
     * 查询单机渠道的漏单记录
     */
    public void checkFailedOrders() {
        // Replays every stored order that has a non-empty orderId through
        // IAdditionalPay.checkFailedOrder; this method never removes entries itself.
        Log.d("PeldaDexSDK", "begin check orders pay.");
        Context context = PeldaDexSDK.getInstance().getContext();
        String orders = StoreUtils.getString(context, PAY_STORE_KEY);
        // This runs before the plugin type check, so an empty store logs no error.
        if (TextUtils.isEmpty(orders))
            return;
        if (!(payPlugin instanceof IAdditionalPay)) {
            Log.e("PeldaDexSDK", "IPay error. single pay channel must implement IAdditionalPay interface.");
            return;
        }
        try {
            JSONArray orderArr = new JSONArray(orders);
            for (int i = 0; i < orderArr.length(); i++) {
                JSONObject orderJson = orderArr.getJSONObject(i);
                // A null default makes an entry without orderId get skipped rather than replayed
                // with an empty ID.
                String orderID = orderJson.optString("orderId", null);
                if (TextUtils.isEmpty(orderID))
                    continue;
                Log.d("PeldaDexSDK", "begin handle pay. orderID:" + orderID);
                // The per-order try keeps one failing plugin call from stopping the remaining
                // orders; the outer catch covers a stored value that is not a JSON array.
                try {
                    PayParams payParams = new PayParams();
                    payParams.setOrderID(orderID);
                    payParams.setProductId(orderJson.optString("productId"));
                    payParams.setProductName(orderJson.optString("productName"));
                    payParams.setExtension(orderJson.optString("extension"));
                    ((IAdditionalPay) payPlugin).checkFailedOrder(payParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startOrderTask(PayParams data, String action) {
        GetOrderTask task = new GetOrderTask(data, action);
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
        // executor lets this fetch run alongside other tasks; older releases use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        // Tracked right after the task is queued, before any server result exists.
        Analytics.track(BeanFactory.createOrder("165.64.2.1.2497"));
    }

    /**
     * Inner class so onPostExecute can reach storeOrder and payPlugin of the enclosing singleton;
     * it shows a progress tip on the UI thread, fetches the order off it with
     * PeldaDexProxy.getOrder, then back on the UI thread either continues to the plugin or shows a
     * failure toast.
     */
    class GetOrderTask extends AsyncTask<Void, Void, UOrder> {
        private ProgressDialog processTip;
        private PayParams data;
        private String action;

        public GetOrderTask(PayParams data, String action) {
            this.data = data;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // hideProgressTip in onPostExecute must receive this same dialog to close it.
            processTip = SDKTools.showProgressTip(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_start_paying"));
        }

        @Override
        protected UOrder doInBackground(Void... params) {
            Log.d("PeldaDexSDK", "begin to get order id from xmgameserver...");
            return PeldaDexProxy.getOrder(data);
        }

        @Override
        protected void onPostExecute(UOrder uorder) {
            Log.d("PeldaDexSDK", "get order id finished, hideProgressTip and check");
            SDKTools.hideProgressTip(processTip);
            // Three outcomes: a null result, state 1 which continues payment, and any other state,
            // which fails and for state 9 also resets XmToken; both failure paths show the same
            // toast and leave data unchanged.
            if (uorder == null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("errCode", "get order from xmgameserver failed.");
                Log.e("PeldaDexSDK", "get order from xmgameserver failed.");
                Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_get_order_failed"), Toast.LENGTH_SHORT).show();
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2498", 1, ""));
            } else if (uorder.getState() == 1) {
                // 获取订单成功
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2498", 0, uorder.getOrder()));
                // Server values overwrite the game's on the object currPayParams was set to, so
                // getCurrPayParams sees them unless another pay call replaced it meanwhile.
                data.setOrderID(uorder.getOrder());
                data.setExtension(uorder.getExtension());
                data.setChannelSDKExtension(uorder.getChannelSDKExtension());
                // Stored after the server fields are copied, so the cached orderId is the server's
                // and removeOrder must be given that ID.
                if (PeldaDexSDK.getInstance().isSingleGame()) {
                    // 本地缓存订单
                    storeOrder(data);
                }
                // The custom action is used only when one was given and the plugin declares
                // payCustom support; a call from pay passes null and always takes plain pay.
                if (action != null && payPlugin.isSupportMethod("payCustom")) {
                    payPlugin.payCustom(data, action);
                } else {
                    payPlugin.pay(data);
                }
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2499", 0, uorder.getOrder()));
            } else {
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2498", 1, ""));
                if (uorder.getState() == 9) {
                    // 重置token
                    XmToken.reset();
                }
                Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_get_order_failed"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     *
     * @return 返回当前物品信息
     */
    public PayParams getCurrPayParams() {
        // Null until the first pay or payCustom unless setCurrPayParams set it.
        return currPayParams;
    }

    public void setCurrPayParams(PayParams currPayParams) {
        this.currPayParams = currPayParams;
    }

    /**
     * Only plugins implementing IPay2 can list owned purchases; any other plugin, or none before
     * init, just logs an error, and exceptions from the plugin are caught and printed.
     */
    public void ownedPurchases() {
        Log.d("PeldaDexSDK", "begin ownedPurchases.");
        if (!(payPlugin instanceof IPay2)) {
            Log.e("PeldaDexSDK", "IPay error. single pay channel must implement IPay2 interface.");
            return;
        }
        try {
            ((IPay2) payPlugin).ownedPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
