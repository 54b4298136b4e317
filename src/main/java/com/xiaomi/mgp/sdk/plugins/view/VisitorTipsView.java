/*
 * Visitor-mode notice that inflates its layout into itself and fills a list with fixed limit tips
 * through LimitsAdapter. Its two buttons go to an OnLinkTipsCallback: bind calls onAccept, ignore
 * calls onCancel.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;

public class VisitorTipsView extends BasicView {
    /**
     * Read only when a button is tapped, so it may be set any time after construction. While it is
     * null, taps are only tracked.
     */
    private VisitorManager.OnLinkTipsCallback linkTipsCallback;
    private int tipsMinute;
    public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback linkTipsCallback) {
        this.linkTipsCallback = linkTipsCallback;
    }
    public VisitorTipsView(Context context) {
        super(context);
        initView();
    }

    public VisitorTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public void setTipsMinute(int tipsMinute){
        this.tipsMinute = tipsMinute;
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from
                (getContext()).inflate
                (ResourceHelper.getIdentifier
                        (getContext(), "R.layout.migame_visitor_tips_view"), this);

        ListView lv_limits = (ListView)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_visitor_limits"));
        Button btn_visitor_bind = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_bind"));
        Button btn_visitor_ignore = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_ignore"));
        // The row layout for each tip is resolved by name, like the other resources.
        int layoutId = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_limits_item");
        // The adapter is built once here, so the list shows the two entries returned by getTips.
        LimitsAdapter adapter = new LimitsAdapter(getContext(),layoutId, getTips());
        lv_limits.setAdapter(adapter);
        btn_visitor_bind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are logged with Tracker before the callback. The callback receives the
                // view's context cast to Activity, so it needs an Activity context.
                Tracker.onClick(v);
                if(linkTipsCallback != null){
                    linkTipsCallback.onAccept((Activity)getContext());
                }
            }
        });
        btn_visitor_ignore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(linkTipsCallback != null){
                    // Ignore maps to onCancel, unlike the timeout view's quit button, which calls
                    // onReject.
                    linkTipsCallback.onCancel((Activity)getContext());
                }
            }
        });
    }
    /**
     * Returns a new list on each call with two fixed Chinese texts. One gives the visitor
     * play-time limit over 15 days; the other says visitors cannot pay.
     */
    private ArrayList<String> getTips(){
        ArrayList<String> tips = new ArrayList<>();
        tips.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
        tips.add("游客模式无法进行支付");
        return tips;
    }
}
