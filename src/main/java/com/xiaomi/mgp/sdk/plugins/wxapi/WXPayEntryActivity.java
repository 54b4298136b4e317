/*
 * Relays WeChat callbacks the same way as WXEntryActivity. Lifecycle steps and each response,
 * packed as a Bundle, go to the SDK singleton, and touches are recorded with Tracker.
 */
package com.xiaomi.mgp.sdk.plugins.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.peldadex.sdk.PeldaDexSDK;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public void onCreate(Bundle savedInstanceState) {
        // It has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉activity标题栏,注意必须放在setContentView之前
        super.onCreate(savedInstanceState);
        // The SDK receives this Activity only after super.onCreate completes.
        PeldaDexSDK.getInstance().onWxCreate(this);
    }
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see the new one before the SDK
        // runs.
        setIntent(intent);
        PeldaDexSDK.getInstance().onWxNewIntent(this,intent);
    }
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        // The SDK is notified before the base class destroys the Activity.
        PeldaDexSDK.getInstance().onWxDestroy(this);
        super.onDestroy();
    }
    @Override
    public void onReq(BaseReq baseReq) {}


    @Override
    public void onResp(BaseResp baseResp) {
        Bundle bundle = new Bundle();
        // The response fields are written first; its type and checkArgs result are added under
        // their own keys.
        baseResp.toBundle(bundle);
        bundle.putInt("WX_RESP_TYPE_BUNDLE", baseResp.getType());
        bundle.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE",baseResp.checkArgs());
        PeldaDexSDK.getInstance().onWxResp(this,bundle);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is reported as unhandled and never reaches super.onKeyDown. Other keys
        // take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracker sees each touch before it is dispatched as usual.
        Tracker.dispatchTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }
}
