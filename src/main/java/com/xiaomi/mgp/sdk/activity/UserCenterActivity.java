/*
 * Hosts the user center view in a title-less window and hands each activity result first to that
 * view and then to MiGameSdk, so both see every result.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.view.CenterView;

/**
 * 用户中心界面宿主
 */
public class UserCenterActivity extends Activity {

    private CenterView centerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        centerView = new CenterView(this, getIntent());
        setContentView(centerView);
    }

    /**
     * 绑定手机号(9003)的结果交给用户中心刷新; 关联账号(51804)等结果交给SDK处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view is created in onCreate; the check keeps a result from being passed to a view
        // that does not exist.
        if (centerView != null) {
            centerView.onActivityResult(requestCode, resultCode, data);
        }
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
