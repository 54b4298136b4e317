/*
 * Contract for a channel payment plugin: init with SDK configurations, pay for a MiGameOrder and
 * report through OnPurchasePayCallback, query products by id, and pass activity results and
 * destroy through to the channel.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

/**
 * 渠道支付插件
 */
public interface IPay {

    void init(Activity activity, SDKConfigurations configurations);

    void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback payCallback);

    void queryProducts(Activity activity, List<String> queryIds, PayProxy.OnQueryProductsListener queryProductsListener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
