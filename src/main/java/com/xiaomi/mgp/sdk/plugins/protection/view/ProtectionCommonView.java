/*
 * Shows a result page inside the host activity, built from values passed in its intent: an icon, a
 * result line, a description, a button title, and optionally a bar comparing spent money against
 * the allowed amount. The constructor builds everything at once, so the intent must already carry
 * a bundle under action_bundle whose DataAction holds the data. Confirming finishes the activity
 * and posts an OK result, while the real-name link posts a forward result and leaves the page
 * open.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

/**
 * @description 　普通风控页面.
 */
public class ProtectionCommonView extends BaseView {
    ImageView iconView;
    TextView resultView;
    TextView descView;
    MoneyLineView moneyLineView;
    Button confirmBtn;
    TextView realnameView;

    public ProtectionCommonView(Activity context, Intent intent) {
        super(context, intent);
        initView(context);
    }

    public void initView(final Activity context) {
        setGravity(Gravity.CENTER);
        int resId = ResourceHelper.getIdentifier(context, "R.layout.migame_protection_common_view");
        LayoutInflater.from(context).inflate(resId, this);

        iconView = (ImageView) findViewById(ResourceHelper.getIdentifier(context, "R.id.img_protection_icon"));
        resultView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_result"));
        descView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_desc"));
        moneyLineView = (MoneyLineView) findViewById(ResourceHelper.getIdentifier(context, "R.id.ll_money_limit_view"));
        confirmBtn = (Button) findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_protection_confirm"));
        realnameView = (TextView) findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_realname"));

        // Without this extra, or without the request inside it, construction fails with a
        // NullPointerException on the following lines.
        Bundle bundle = mIntent.getParcelableExtra("action_bundle");
        DataAction dataAction = bundle.getParcelable("action_request");

        // When isPayLimit is true, the bar receives the limit first and the current amount second,
        // so cur 300 and max 400 become setProgress(400, 300); otherwise the bar is removed from
        // the layout with GONE.
        boolean isShowMoneyLimit = dataAction.data.getBoolean("isPayLimit");
        if (isShowMoneyLimit) {
            int curMoney = dataAction.data.getInt("cur");
            int maxMoney = dataAction.data.getInt("max");

            moneyLineView.setProgress(maxMoney, curMoney);
            moneyLineView.setVisibility(VISIBLE);
        } else {
            moneyLineView.setVisibility(GONE);
        }

        iconView.setImageResource(dataAction.data.getInt("iconRes"));
        resultView.setText(dataAction.data.getString("resultContent"));
        descView.setText(dataAction.data.getString("descContent"));
        confirmBtn.setText(dataAction.data.getString("btnTitle"));

        realnameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                post_data_action(context, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Finishing comes before posting OK, unlike the real-name link above, which posts
                // FORWARD and keeps the page open.
                finishActivity(mContext);
                post_data_action(context, ActionTransfor.ActionResult.ACTION_OK, 0);
            }
        });
    }
}
