/*
 * Offers a visitor three ways out: bind, quit, or a close text. Quit and close finish the activity
 * and then post CANCEL with -1, while bind posts FORWARD with 0 and leaves the activity running.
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
 * @description 　防沉迷.
 */
public class ProtectionVisitorView extends BaseView {
    private Button btn_go_bind, btn_quit_now;

    public ProtectionVisitorView(Activity context, Intent intent) {
        super(context, intent);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        int resId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_protection_visitor_view");
        // Inflating with this view as the root attaches the layout and returns this view itself,
        // so parentView.findViewById searches the same tree as findViewById.
        View parentView = LayoutInflater.from(mContext).inflate(resId, this);
        // The casts assume these ids name a Button and a TextView in the inflated layout; a
        // mismatch fails with a ClassCastException during construction.
        btn_go_bind = (Button) parentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_go_bind"));
        btn_quit_now = (Button) parentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_quit_now"));
        TextView tv_protection_visitor_close = (TextView) parentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_protection_visitor_close"));

        btn_quit_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                //关闭当前页面
                finishActivity(getContext());
                // Quitting closes and reports CANCEL with -1, the same result as the close text.
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });

        btn_go_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Binding posts FORWARD without finishing: the linking screen is started from
                // this page, which stays open under it.
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });

        // Finishing before posting puts the CANCEL result after the request to close the page, the
        // same order as the confirm path of the common view and unlike the register page, which
        // posts without finishing.
        tv_protection_visitor_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                //关闭当前页面
                finishActivity(getContext());
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });
    }
}
