/*
 * Shows the payment-method picker for one order: the order comes from the launching Intent's
 * "EXTRA_ORDER_DATA" extra, its price and goods fill the header, and supported methods are listed
 * vertically. The constructor builds the views, then creates PurchasePresenter and asks it for
 * supported payments, which arrive through refresh. Picking a method and closing both finish the
 * Activity first and then tell the presenter to pay or cancel.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.adapter.PaymentAdapter;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.presenter.PurchasePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentsView extends BaseView implements IPaymentView {

    private TextView priceView, goodsView;
    private ImageButton closeBtn;
    private RecyclerView recyclerView;
    private PaymentAdapter mAdapter;
    private PurchasePresenter mPresenter;

    public PaymentsView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mPresenter = new PurchasePresenter(this);
        mPresenter.loadSupportPayments();
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        int resId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_purchase_payments");
        View view = LayoutInflater.from(mContext).inflate(resId, this);

        priceView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_pay_price"));
        goodsView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_pay_goods"));
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_pay_close"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_pay_container"));

        final MiGameOrder order = mIntent.getParcelableExtra("EXTRA_ORDER_DATA");
        // Without an order the method stops here, so the close button gets no listener and no
        // adapter is created.
        if (order == null) {
            Log.e("MiGameSDK", "支付数据丢失，请重试");
            return;
        }

        // The money field is parsed as an integer count of hundredths, so "650" shows as 6.5; an
        // empty value shows 0.0, and a non-integer string throws NumberFormatException from
        // Integer.valueOf.
        float price = 0;
        if (!TextUtils.isEmpty(order.getMoney())) {
            BigDecimal hundred = new BigDecimal(100);
            BigDecimal money = new BigDecimal(Integer.valueOf(order.getMoney()));
            price = money.divide(hundred).floatValue();
        }

        String goodsText = "";
        if (!TextUtils.isEmpty(order.getProductName())) {
            // For example, product "Gem" with quantity 3 shows "Gemx3"; with no product name the
            // line stays empty.
            goodsText = order.getProductName() + "x" + order.getQuantity();
        }

        // The currency type and price are joined with no space between them.
        priceView.setText("" + order.getCurrencyType() + price);
        goodsView.setText(String.valueOf(goodsText));

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finishActivity(mContext);
                mPresenter.onPurchaseCancel();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new PaymentAdapter(mContext, new ArrayList<PaymentModel>());
        mAdapter.setClickedListener(new PaymentAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int payId) {
                // The order captured above goes to the presenter with the chosen payment id after
                // the screen has closed.
                finishActivity(mContext);
                mPresenter.onPurchasePay(payId, order);
            }
        });

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void refresh(List<PaymentModel> payments) {
        // Without the order extra initView made no adapter, and the screen stays empty.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setModels(payments);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
