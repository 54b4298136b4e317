/*
 * Activity that WeChat callbacks arrive at. It forwards each lifecycle step and each response to
 * the SDK singleton and logs touches with Tracker.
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

/**
 * WeChat login callback entry point; everything is forwarded to PeldaDexSDK.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public void onCreate(Bundle savedInstanceState) {
		// It must be requested before super.onCreate sets any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉activity标题栏,注意必须放在setContentView之前
		super.onCreate(savedInstanceState);
		// Hands this Activity to the SDK once the base setup has run.
		PeldaDexSDK.getInstance().onWxCreate(this);
	}
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent before the SDK is notified.
		setIntent(intent);
		PeldaDexSDK.getInstance().onWxNewIntent(this,intent);
	}
	protected void onResume() {
		super.onResume();
	}
	protected void onDestroy() {
		// The SDK is told before the base class tears the Activity down.
		PeldaDexSDK.getInstance().onWxDestroy(this);
		super.onDestroy();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back key-down returns false without calling super, so only Back skips the base
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onReq(BaseReq baseReq) {}
	@Override
	public void onResp(BaseResp baseResp) {
		Bundle bundle = new Bundle();
		// Copies the response fields into the bundle, then adds its type and checkArgs result
		// under separate keys.
		baseResp.toBundle(bundle);
		bundle.putInt("WX_RESP_TYPE_BUNDLE", baseResp.getType());
		bundle.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE",baseResp.checkArgs());
		PeldaDexSDK.getInstance().onWxResp(this,bundle);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Records the touch before normal dispatch.
		Tracker.dispatchTouchEvent(event);

		return super.dispatchTouchEvent(event);
	}
}
