/*
 * Renders the same result layout as the activity-hosted common view, but as a dialog view that the
 * caller fills in. After construction the caller passes the values with bindData and a single
 * click listener with setOnBtnClickListener. Both clickable controls report to that listener,
 * setting the clicked view's tag to ACTION_FORWARD for the real-name link or ACTION_OK for the
 * confirm button. Nothing here finishes or closes anything.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

/**
 * @description 　普通风控页面.
 */
public class ProtectionCommonViewD extends BaseDialogView {

    ImageView iconView;
    TextView resultView;
    TextView descView;
    MoneyLineView moneyLineView;
    Button confirmBtn;
    TextView realnameView;


    /**
     * One listener serves both controls and is read at click time, so it may be set before or
     * after bindData; until it is set, clicks only reach the tracker.
     */
    private View.OnClickListener mListener;

    public ProtectionCommonViewD(Context ctx) {
        super(ctx);
        initView(ctx);
    }


    public ProtectionCommonViewD(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView(ctx);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        int resId = ResourceHelper.getIdentifier(context, "R.layout.migame_protection_common_view");
        LayoutInflater.from(context).inflate(resId, this);

        iconView = (ImageView) findViewById(ResourceHelper.getIdentifier(context, "R.id.img_protection_icon"));
        resultView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_result"));
        descView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_desc"));
        moneyLineView = (MoneyLineView) findViewById(ResourceHelper.getIdentifier(context, "R.id.ll_money_limit_view"));
        confirmBtn = (Button) findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_protection_confirm"));
        realnameView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_realname"));

        realnameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (mListener != null) {
                    // The tag is set just before the call so the listener can tell which control
                    // fired by reading v.getTag(); the tag stays on the view afterwards.
                    v.setTag(ActionTransfor.ActionResult.ACTION_FORWARD);
                    mListener.onClick(v);
                }
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (mListener != null) {
                    v.setTag(ActionTransfor.ActionResult.ACTION_OK);
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void bindData(Bundle data) {
        // A null bundle returns early and leaves the inflated layout's defaults in place, while a
        // later call with new data overwrites the bar, icon and all three texts.
        if (null == data) return;

        // A bundle without isPayLimit reads as false and hides the bar; with it set, cur 150 and
        // max 200 become setProgress(200, 150), limit first.
        boolean isShowMoneyLimit = data.getBoolean("isPayLimit");
        if (isShowMoneyLimit) {
            int curMoney = data.getInt("cur");
            int maxMoney = data.getInt("max");

            moneyLineView.setProgress(maxMoney, curMoney);
            moneyLineView.setVisibility(VISIBLE);
        } else {
            moneyLineView.setVisibility(GONE);
        }

        iconView.setImageResource(data.getInt("iconRes"));
        resultView.setText(data.getString("resultContent"));
        descView.setText(data.getString("descContent"));
        confirmBtn.setText(data.getString("btnTitle"));
    }
}
