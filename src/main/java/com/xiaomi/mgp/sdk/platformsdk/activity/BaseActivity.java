/*
 * Generic base for the platform account screens that gives subclasses a presenter field of type P
 * and a short-toast helper.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * 平台账号界面基类: 持有界面的Presenter
 */
public class BaseActivity<P> extends Activity {

    protected P mPresenter;

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
