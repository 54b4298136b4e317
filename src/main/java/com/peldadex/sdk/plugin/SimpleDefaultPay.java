/*
 * Implements IPay by showing a long Toast for each pay, payCustom or fetchProducts call, without
 * starting a payment or querying products. isSupportMethod answers true for any name. Each Toast
 * takes its context from the PeldaDexSDK singleton, so that context must be available before these
 * calls.
 */
package com.peldadex.sdk.plugin;

import android.widget.Toast;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.protocol.IPay;

import java.util.List;

/**
 * 支付模块，用于支付/查询商品列表
 */
public class SimpleDefaultPay implements IPay {

    /**
     * 发起支付
     * @param payParams 支付参数
     */
    @Override
    public void pay(PayParams payParams) {
        // payParams is not read; the message only asks for every PayParams field except extension
        // to be filled.
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[支付接口-pay]接口成功，PayParams中的参数，除了extension，其他的请都赋值，最后还需要经过打包工具来打出最终的渠道包", Toast.LENGTH_LONG).show();
    }

    /**
     * 查询商品列表
     * @param productIds 商品id列表
     */
    @Override
    public void fetchProducts(List<String> productIds) {
        // productIds is not read, even when empty or null.
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[查询商品列表]接口成功", Toast.LENGTH_LONG).show();
    }

    /**
     * 判断是否支持该插件某方法
     *
     * @param methodName 方法名
     * @return 始终为true
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        // methodName is never checked, so null also gives true.
        return true;
    }

    /**
     * 发起自定义支付
     *
     * @param payParams 支付参数
     * @param extraData 附加数据
     */
    @Override
    public void payCustom(PayParams payParams, String extraData) {
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[支付接口-payCustom]接口成功，PayParams中的参数，除了extension，其他的请都赋值，最后还需要经过打包工具来打出最终的渠道包", Toast.LENGTH_LONG).show();
    }
}
