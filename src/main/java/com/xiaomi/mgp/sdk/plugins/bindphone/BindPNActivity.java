/*
 * Hosts the phone-binding flow in a transparent, full-screen activity. It reads the CenterModel
 * passed by startActivityForResult and hands it to BindPhoneManager, which shows the dialogs and
 * later sets this activity's result and finishes it.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

/**
 * 绑定手机号页面
 */
public class BindPNActivity extends BaseEntryActivity {
	
	public static final int BIND_REQUEST_CODE = 9003;

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initView() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(rootLayout);

    	Analytics.track(BeanFactory.createView("165.68.0.1.10723"));

    	CenterModel centerModel = (CenterModel) getIntent().getSerializableExtra("centerModel");
        // finish() does not return early, so bindPhone still runs with null and returns without
        // showing anything.
        if(centerModel == null){
        	finish();
        }
        BindPhoneManager bindPhoneManager = new BindPhoneManager(BindPNActivity.this);
        bindPhoneManager.bindPhone(centerModel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Runs in onStart, so each time the activity becomes visible its window is made
            // transparent and stretched to the whole screen, and only the dialogs are seen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }
    
    public static void startActivityForResult(Activity activity, CenterModel model) {
        Intent intent = new Intent(activity, BindPNActivity.class);
        intent.putExtra("centerModel", model);
        // Callers should match BIND_REQUEST_CODE in onActivityResult. The result is RESULT_OK
        // after a successful bind and RESULT_CANCELED when the user backs out.
        activity.startActivityForResult(intent, BindPNActivity.BIND_REQUEST_CODE);
    }

}
