/*
 * Gates an in-game purchase before it reaches the payment proxy. A request is rejected unless
 * privacy consent is given and a logged-in, non-visitor user is stored; real-name verification
 * then runs, and the server is asked for purchase limits. If the server allows payment, the order
 * goes to the generic or the channel-specific pay flow; otherwise one of three minor-protection
 * alarms is shown. Rejections shown here call the SDK pay callback with code 52002 and channel -1,
 * and onPurchaseCompleted forwards channel results through the same callback. Login state, user id
 * and token are read from shared preferences on each call rather than kept in fields.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.model.PurchaseLimitsModel;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由切分
 */
public class CnPurchaseRouter implements IPurchaseListener {
    private List<Integer> supportChannels = new CopyOnWriteArrayList();

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile CnPurchaseRouter mInstance;

    private Activity mContext;
    private int mPayChannelId;
    private MiGameOrder mOrder;

    /**
     * Double-checked locking: once the instance exists, callers skip the lock; the inner check
     * stops two threads that both saw null from each creating one.
     */
    public static CnPurchaseRouter getInstance() {
        if (null == mInstance) {
            synchronized (CnPurchaseRouter.class) {
                if (null == mInstance) {
                    mInstance = new CnPurchaseRouter();
                }
            }
        }
        return mInstance;
    }

    /**
     * mark support channel
     * */
    public void setupRouter(int channelId) {
        // Keeps each channel id at most once, so registering 3 twice leaves a single entry.
        if (!supportChannels.contains(channelId)) {
            supportChannels.add(channelId);
        }
    }

    /**
     * pay prepared
     * */
    @Override
    public void onPurchasePreparing(final Activity activity, final int payChannelId, final MiGameOrder order) {
        // 未同意隐私的情况下,无法支付
        if (!CnConfigsManager.getInstance().isPrivacyAccepted()) {
            // Privacy is checked first, so nothing about the user is read or sent while consent is
            // missing.
            Log.e("MiGameSDK", "不同意隐私的情况下,无法支付哦");
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }
        // 未登录或游客身份则无法支付
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        // An unset channel id reads as -1; a missing login flag and a visitor channel are refused
        // alike with 52002.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (!isLogin || Constants.isVisitor(channelId)) {
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }
        // 用户在线前提下，则需要首先做实名校验工作
        int appid = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        // A missing user id reads as 0.
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        MiGameUser user = new MiGameUser(appid, channelId, userId, "", token, "");
        // The purchase only continues from the success callback; any verification failure,
        // whatever verifyFinish is, reports 52002.
        RealnameProxy.getInstance().verifyUserRealname(activity, 2, user, new OnRealnameCallback() {
            @Override
            public void onRealnameSuccess() {
                checkPurchaseLimits(activity, payChannelId, order);
            }

            @Override
            public void onRealnameFailed(boolean verifyFinish) {
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            }
        });
    }

    @Override
    public void onPurchaseCompleted(int channelId, int code, int orderId, String channelOrderId) {
        // The SDK callback receives the code, the channel id and the channel order id; orderId is
        // not passed on.
        MiGameSdk.getInstance().onPayCompleted(code, channelId, channelOrderId);
    }

    /**
     * 支付限制查询接口
     * */
    private void checkPurchaseLimits(final Activity ctx, final int payChannelId, final MiGameOrder order) {
        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        // The amount must be an integer string. "6" becomes 6; "6.00" or null is reported as a
        // failed payment (52002) before any request is sent.
        int money;
        try {
            money = Integer.parseInt(order.getMoney());
        } catch (NumberFormatException e) {
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }
        String productId = order.getProductId();
        String productName = order.getProductName();
        String productDesc = order.getProductDesc();
        String moneyType = order.getCurrencyType();
        order.getChannelId();

        JSONObject params = new JSONObject();
        // An exception from put is only printed, and the request is still sent with the fields
        // added before it.
        try {
            params.put("appid", appId);
            params.put("userId", userId);
            params.put("token", token);
            params.put("productId", productId);
            params.put("productName", productName);
            params.put("productDesc", productDesc);
            params.put("money", money);
            params.put("currencyType", moneyType);
            params.put("platform", "android");
            params.put("ywExtension", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().queryPurchaseLimitsUrl(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 1, ""));
                // optBoolean gives false when allowPay is missing, so such a response takes the
                // limits path.
                if (data.optBoolean("allowPay")) {
                    // Routing uses the order's own channel id, not the payChannelId argument: -1
                    // sends the order to the generic flow with the calling activity, any other id
                    // to payChannel with the SDK context.
                    if (order.getChannelId() == -1) {
                        PayProxy.getInstance().pay(ctx, order);
                    } else {
                        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), order.getChannelId(), order);
                    }
                } else {
                    // 支付不允许,则开始弹框提示
                    PurchaseLimitsModel model = new PurchaseLimitsModel(data);
                    // step1,年龄小于8岁
                    if (model.getAge() < 8) {
                        ProtectionManager.getInstance().startMinorPayAlarm(ctx);
                        return;
                    }
                    // step2-0累计充值金额超标
                    if (model.isMonthRechargeOverstop()) {
                        ProtectionManager.getInstance().startMinorPayLimitAlarm(ctx, model.getMonthRechargeAccumulative(),
                                model.getMonthRechargeLimit(), model.getAge());
                        return;
                    }
                    // step2-1单笔充值金额超标
                    if (model.isSingleRechargeOverstop()) {
                        ProtectionManager.getInstance().startMinorOrderAmountAlarm(ctx, model.getSingleRechargeLimit(), model.getAge());
                        return;
                    }
                    // A refusal that matches none of the three checks reports 52002 to the caller.
                    Log.e("MiGameSDK", "支付限制数据未能匹配");
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("MiGameSDK", "支付限制数据获取失败,默认无法支付");
                int orderResult = -1;
                // For codes 2008, 2009 and 2010, the migame_refreshtoken_expire text is shown and
                // the analytics result becomes 510059 instead of -1; the caller still receives
                // 52002.
                if (code == 2008 || code == 2009 || code == 2010) {
                    orderResult = 510059;
                    String tips = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(ctx, tips, Toast.LENGTH_SHORT).show();
                }
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 1, orderResult, ""));
            }
        });
        // This event is tracked after sendSynPost returns, not before the request is issued.
        Analytics.track(BeanFactory.createOrder("165.64.3.1.7430"));
    }
}
