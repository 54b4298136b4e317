/*
 * Visitor-timeout prompt that inflates its layout into itself and routes three taps to an
 * OnLinkTipsCallback. The bind button accepts, while the quit button and the close text both
 * reject.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

public class VisitorTimeoutView extends BasicView {
    /**
     * Read at tap time, so it can be set any time after construction. While it is null, taps are
     * only tracked and not forwarded.
     */
    private VisitorManager.OnLinkTipsCallback linkTipsCallback;
    public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback linkTipsCallback) {
        this.linkTipsCallback = linkTipsCallback;
    }
    public VisitorTimeoutView(Context context) {
        super(context);
        initView();
    }

    public VisitorTimeoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView(){
        this.setGravity(Gravity.CENTER);
        // The layout and view ids are resolved by name through ResourceHelper at run time. Passing
        // this as root attaches the inflated content to this view.
        View view = LayoutInflater.from(getContext()).inflate(ResourceHelper.getIdentifier(getContext(), "R.layout.migame_visitor_timeout_view"), this);
        final Button btn_go_bind = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_go_bind"));
        final Button btn_quit_now = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_quit_now"));
        final TextView tv_protection_visitor_close = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_protection_visitor_close"));
        btn_go_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler logs the click with Tracker before calling back.
                Tracker.onClick(v);
                if(linkTipsCallback != null){
                    // This casts the view's context, so the view must be built with an Activity
                    // context or the cast throws ClassCastException.
                    linkTipsCallback.onAccept((Activity)getContext());
                }

            }
        });
        btn_quit_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(linkTipsCallback != null){
                    linkTipsCallback.onReject((Activity)getContext());
                }
            }
        });
        // The close text behaves exactly like the quit button and calls onReject.
        tv_protection_visitor_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(linkTipsCallback != null){
                    linkTipsCallback.onReject((Activity)getContext());
                }
            }
        });
    }
}
