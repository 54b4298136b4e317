/*
 * Launcher activity that starts PolarGame and then the PeldaDex platform. Its listener does only
 * two things beyond logging: it starts login when init reports code 1, and it calls into JS when
 * login reports code 4. Each lifecycle callback goes to PeldaDexSDK before the Cocos2d-x
 * superclass, and pause and resume also reach PolarGame last.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

/**
 * The launcher activity. It starts PolarGame and the PeldaDex SDK, and forwards the activity
 * lifecycle to the SDK the way PeldaDexActivity does.
 */
public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = "POLAR_GAME:";
    private static final int REQUEST_READ_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PolarGame.InitApplication(getApplication());
        PolarGame.Init(this);
        // The platform is initialised after PolarGame, so the listener can call into PolarGame as
        // soon as init answers.
        PeldaDexPlatform.getInstance().init(this, new AppConfig(), new PeldaDexInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.d(TAG, "onInitResult: " + code + " " + msg);
                // Only code 1 is acted on. Any other init code is just logged, so login is not
                // started and the flag is left untouched.
                if (code == 1) {
                    // Login starts here if JS has already asked for the game server.
                    PolarGame.miSDKHasInited = true;
                    PolarGame.RequestMiLogin();
                }
            }

            @Override
            public void onLoginResult(int code, UToken token) {
                Log.d(TAG, "onLoginResult: " + code);
                // Only code 4, the code the platform tests expect after a channel login, is passed
                // on to JS as "1". Every other code is only logged, and JS gets no call for it.
                if (code == 4) {
                    PolarGame.CallLoginJS("1");
                }
            }

            // This callback and every one below it only log; add handling here if the game must
            // react to account switches, payments or logout.
            @Override
            public void onFirstTouristLogin() {
                Log.d(TAG, "onFirstTouristLogin");
            }

            @Override
            public void onTouristBindResult(int code, UToken token) {
                Log.d(TAG, "onTouristBindResult: " + code);
            }

            @Override
            public void onSwitchAccount(UToken token) {
                Log.d(TAG, "onSwitchAccount");
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d(TAG, "onPayResult: " + code + " " + msg);
            }

            @Override
            public void onRechargeResult(int code, PeldaDexOrder order) {
                Log.d(TAG, "onRechargeResult: " + code);
            }

            @Override
            public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) {
                Log.d(TAG, "onFetchProductsResult: " + code);
            }

            @Override
            public void onLogout(int code, String msg) {
                Log.d(TAG, "onLogout: " + code + " " + msg);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
            }

            @Override
            public void onPrivacyResult(int code, String msg) {
                Log.d(TAG, "onPrivacyResult: " + code + " " + msg);
            }

            @Override
            public void onCustomInitResult(String msg) {
                Log.d(TAG, "onCustomInitResult: " + msg);
            }

            @Override
            public void onShareResult(int code, String msg) {
                Log.d(TAG, "onShareResult: " + code + " " + msg);
            }

            @Override
            public void onSinglePayResult(int code, PeldaDexOrder order) {
                Log.d(TAG, "onSinglePayResult: " + code);
            }

            @Override
            public void onPurchaseResult(int code, String msg, UPurchase pMessage) {
                Log.d(TAG, "onPurchaseResult: " + code + " " + msg);
            }

            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "onResult: " + code + " " + msg);
            }
        });
    }

    /**
     * Called by PolarGame.RequestGameServer: asks for the phone-state permission that the device
     * info reads need, unless it is already granted.
     */
    public void RequestPermissions() {
        // The runtime check exists only from API 23; older versions grant the permission at
        // install, so nothing is asked. If the permission is already granted, the dialog is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult with request code 1.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the SDK before the superclass, whatever its request code; nothing
        // is filtered here.
        PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        // Like the other lifecycle methods, this calls the SDK before the superclass; keep that
        // order when adding a callback.
        PeldaDexSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        PeldaDexSDK.getInstance().onPause();
        super.onPause();
        // PolarGame is told last, after both the SDK and the superclass have handled the pause;
        // onResume follows the same order.
        PolarGame.onPause();
    }

    @Override
    public void onResume() {
        PeldaDexSDK.getInstance().onResume();
        super.onResume();
        PolarGame.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        PeldaDexSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        PeldaDexSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        PeldaDexSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        PeldaDexSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the SDK and the superclass is not called, so the answer to
        // RequestPermissions ends up in the SDK too.
        PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to Tracker before normal dispatch. Its return value is ignored, so it
        // cannot consume the event.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
