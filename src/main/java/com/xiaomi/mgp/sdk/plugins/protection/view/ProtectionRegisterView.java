/*
 * Asks the user to complete real-name verification on a page inside the host activity. The
 * isForced extra picks the label of the decline control, and each choice is only posted as a
 * result: declining sends CANCEL with -1 and verifying sends OK with 0. Neither choice finishes
 * the activity here.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

/**
 * @description 　实名认证注册页面.
 */
public class ProtectionRegisterView extends BaseView {
    TextView titleView;
    TextView contentView;
    TextView nextView;
    Button registerBtn;

    public ProtectionRegisterView(Activity context, Intent intent) {
        super(context, intent);
        initView();
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        int resId = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_protection_register_view");
        LayoutInflater.from(mContext).inflate(resId, this);

        titleView = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_realname_title"));
        contentView = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_realname_content"));
        nextView = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_realname_not_now"));
        registerBtn = (Button) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_realname_register"));

        // A missing extra counts as not forced, so the softer "下次再说" label appears; when isForced
        // is true, the decline text becomes the plain refusal "不了".
        boolean isForce = mIntent.getBooleanExtra("isForced", false);
        nextView.setText(isForce ? "不了" : "下次再说");

        //不了 / 下次再说
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The -1 code goes with CANCEL, matching the visitor page's quit and close paths,
                // while OK below carries 0.
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });

        //实名验证
        registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_OK, 0);
            }
        });
    }
}
