package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

/**
 * 支付选择界面的Presenter
 */
public interface IPurchasePresenter {
    // 选择支付方式后发起支付
    void onPurchasePay(int channelId, MiGameOrder order);

    // 关闭支付选择界面
    void onPurchaseCancel();
}
