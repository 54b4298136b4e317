/*
 * Visitor notice built on BaseView from an Activity and an Intent. It shows the same two limit
 * tips through LimitsAdapter and reports the button choice with post_data_action.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.util.ArrayList;

public class VisitorView extends BaseView{
	private ListView lv_limits;
	private Button btn_visitor_bind;
	private Button btn_visitor_ignore;
	public VisitorView(Activity context, Intent intent) {
		super(context,intent);
		initView();
	}
	private void initView(){
		this.setGravity(Gravity.CENTER);
		// Resources are looked up by name through ResourceHelper, and the layout is inflated into
		// this view.
		View view = LayoutInflater.from(mContext).inflate(ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_visitor"), this);
		lv_limits = (ListView)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_visitor_limits"));
		btn_visitor_bind = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_bind"));
		btn_visitor_ignore = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_ignore"));
		int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_limits_item");
		LimitsAdapter adapter = new LimitsAdapter(mContext,layoutId, getTips());
		lv_limits.setAdapter(adapter);
		btn_visitor_bind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every click is logged with Tracker before its action runs.
				Tracker.onClick(v);
				// Bind reports ACTION_FORWARD with 0 and does not finish the Activity.
				post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD,0);
			}
		});
		btn_visitor_ignore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Ignore finishes the hosting Activity first, then reports ACTION_CANCEL with -1.
				BaseView.finishActivity(getContext());
				post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL,-1);
			}
		});
	}
	/**
	 * Same two fixed texts as VisitorTipsView.getTips, in a new list on each call.
	 */
	private ArrayList<String> getTips(){
		ArrayList<String> tips = new ArrayList<>();
		tips.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
		tips.add("游客模式无法进行支付");
		return tips;
	}
}
