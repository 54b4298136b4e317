/*
 * Backs the payment chooser. It lists one PaymentModel per configured pay plugin, hands the chosen
 * channel and order to PayProxy.payChannel, and reports a cancel to the SDK with the cancel code.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.view.IPaymentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付选择界面的 Presenter
 */

public class PurchasePresenter extends BasePresenter<IPaymentView> implements IPurchasePresenter {
    public PurchasePresenter(IPaymentView view) {
        super(view);
    }

    /**
     * Entries follow the key iteration order of the plugin map.
     */
    public void loadSupportPayments() {
        Map<Integer, IPay> payPlugins = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        List<PaymentModel> data = new ArrayList<>();
        for (Integer channelId : payPlugins.keySet()) {
            data.add(new PaymentModel(channelId));
        }
        mView.refresh(data);
    }

    @Override
    public void onPurchasePay(int channelId, MiGameOrder order) {
        // payChannel needs an Activity for its fragment manager, so getContext() must be declared
        // to return one for this call to compile.
        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), channelId, order);
    }

    @Override
    public void onPurchaseCancel() {
        MiGameSdk.getInstance().onPayCompleted(MiGameCode.CODE_PAY_CANCEL, -1, null);
    }
}
