/*
 * Contract for the payment screen: redraw with a new payment list, or show a message.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.PaymentModel;

import java.util.List;

/**
 * 支付方式选择界面
 */
public interface IPaymentView {
    void refresh(List<PaymentModel> payments);

    void showToast(String text);
}
