/*
 * Presents a translucent page that waits for a local broadcast with the action
 * ACTION_PROTECTION_REALNAME. The receiver is registered during construction, and when that
 * broadcast arrives onFinish unregisters it, finishes the activity and posts an OK result with
 * code 0.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

/**
 * @description 　打开实名认证中心,监听回执.
 */
public class ProtectionCommonViewB extends BaseView {
    /**
     * Non-null only while the receiver is registered; unRegistReceiver sets it back to null, which
     * turns later unregister calls into no-ops apart from the log line.
     */
    private LocalBroadcastManager lbm; //本地广播

    public ProtectionCommonViewB(Activity context, Intent intent) {
        super(context, intent);
        initView(context);
    }

    public void initView(Activity context) {
        setGravity(Gravity.CENTER);
        //半透明背景
        setBackgroundColor(getResources().getColor(
                ResourceHelper.getIdentifier(context, "R.color.colorTranslucent")));
        //注册消息接收广播
        registReceiver();
        //打开认证中心页面
        openUserRealnameManagement(context);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Unregistering first stops later broadcasts from reaching this view once it is being
        // finished.
        unRegistReceiver();
        finishActivity(mContext);
        post_data_action(mContext, ActionTransfor.ActionResult.ACTION_OK, 0);
    }

    private BroadcastReceiver RealameResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("MiGameSDK", "ProtectionCommonViewB RealameResultReceiver: " + action);
            // Only this exact action string ends the page; any other action is only logged.
            if (TextUtils.equals(action, "ACTION_PROTECTION_REALNAME")) {
                onFinish(); //关闭当前页面
            }
        }
    };

    private void registReceiver() {
        // Clearing any earlier registration first means that calling this twice leaves a single
        // registration of the receiver, not two.
        unRegistReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //实人认证成功
        intentFilter.addAction("ACTION_PROTECTION_REALNAME");

        if (lbm == null) {
            lbm = LocalBroadcastManager.getInstance(getContext());
        }
        // The manager comes from the view's context, and the same instance is kept so that
        // unregistering uses it too.
        lbm.registerReceiver(RealameResultReceiver, intentFilter);
        Log.i("MiGameSDK", "ProtectionCommonViewB registReceiver");
    }

    private void unRegistReceiver() {
        if (lbm != null) {
            lbm.unregisterReceiver(RealameResultReceiver);
            lbm = null;
        }
        Log.i("MiGameSDK", "ProtectionCommonViewB unRegistReceiver");
    }

    private void openUserRealnameManagement(Activity context) {

    }
}
