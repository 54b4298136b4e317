/*
 * Passes the activity's lifecycle callbacks, activity results, new intents and permission results
 * to the PeldaDexSDK singleton, so an activity that extends it keeps the SDK in step with its own
 * lifecycle. Each lifecycle call is logged under one tag, and each forward runs before the
 * superclass method.
 */
package com.peldadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.PeldaDexSDK;

public class PeldaDexActivity extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before the superclass does.
        PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        Log.d("PeldaDexSDK", "onStart");
        PeldaDexSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d("PeldaDexSDK", "onPause");
        PeldaDexSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("PeldaDexSDK", "onResume");
        PeldaDexSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("PeldaDexSDK", "onNewIntent");
        PeldaDexSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        Log.d("PeldaDexSDK", "onStop");
        PeldaDexSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("PeldaDexSDK", "onDestroy");
        PeldaDexSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        Log.d("PeldaDexSDK", "onReStart");
        PeldaDexSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the SDK; the superclass method is not called.
        PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to Tracker before normal dispatch, as in the web activity.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
