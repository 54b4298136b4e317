/*
 * Logs each lifecycle event and routes activity results. For the account acquire request it
 * handles the returned code itself: visitor bind outcomes are reported through MiGameSdk and user
 * bind messages are shown as a toast. Every other result goes to the user proxy and then the pay
 * proxy. MiGameSdk creates one instance during init and feeds it every forwarded lifecycle call.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.constants.Constants;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * 生命周期回调接口
 */
public class SDKActivityListener implements IGameActivityListener {

    @Override
    public void onCreate() {
        Log.d("MiGameSDK", "CnActivityListener onCreate");
    }

    @Override
    public void onStart() {
        Log.d("MiGameSDK", "CnActivityListener onStart");
    }

    @Override
    public void onResume() {
        Log.d("MiGameSDK", "CnActivityListener onResume");
    }

    @Override
    public void onPause() {
        Log.d("MiGameSDK", "CnActivityListener onPause");
    }

    @Override
    public void onStop() {
        Log.d("MiGameSDK", "CnActivityListener onStop");
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "CnActivityListener onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MiGameSDK", "SDKActivityListener onActivityResult -->" + requestCode);
        // An acquire request with null data skips this block and falls through to the proxies
        // below.
        if (requestCode == Constants.RequestCode.ACQUIRE_USER_REQUEST && data != null) {
            int code = data.getIntExtra("code", -1);

            // A missing code extra, read as the default -1, ends handling here without reaching
            // either proxy.
            if (code == -1) return;

            switch (code) {
                case MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS:
                    MiGameUser userInfo = (MiGameUser) data.getSerializableExtra("data");
                    // The same code is passed as both rCode and subRCode; only the success case
                    // carries the serialized user from the "data" extra.
                    MiGameSdk.getInstance().onVisitorAcquireUserCompleted(code, code, userInfo);
                    break;
                case MiGameCode.CODE_VISITOR_BIND_LOGIN_FAILED:
                case MiGameCode.CODE_VISITOR_BIND_LOGIN_CANCEL:
                    MiGameSdk.getInstance().onVisitorAcquireUserCompleted(code, code, null);
                    break;
                case MiGameCode.CODE_USER_BIND_CANCEL:
                case MiGameCode.CODE_USER_BIND_FAILED:
                case MiGameCode.CODE_USER_BIND_SUCCESS:
                    String msg = data.getStringExtra("extra");
                    Toast.makeText(MiGameSdk.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            // Acquire results, including unrecognized codes, are never passed on to the user or
            // pay proxy.
            return;
        }

        /*登录*/
        UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);

        /*支付*/
        PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
