// Stand-in for the Chuanglan Shanyan one-tap login SDK. Init succeeds (code 1022), but there is no
// carrier network on this host, so fetching the number and the login token always fail (code
// 1023) through the listener, on the main thread, and the caller falls back to SMS verify-code
// login.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

public class OneKeyLoginManager {

    private static final int CODE_INIT_SUCCESS = 1022;
    private static final int CODE_NO_OPERATOR_NETWORK = 1023;
    private static final String MSG_NO_OPERATOR_NETWORK = "no carrier network available for one-tap login";

    private static OneKeyLoginManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OneKeyLoginManager() {
    }

    public static synchronized OneKeyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneKeyLoginManager();
        }
        return sInstance;
    }

    public void init(Context context, String appId, final InitListener listener) {
        Log.d("OneKeyLoginManager", "stand-in init appId=" + appId);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(CODE_INIT_SUCCESS, "init success");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(CODE_NO_OPERATOR_NETWORK, MSG_NO_OPERATOR_NETWORK);
            }
        });
    }

    public void loginAuth(final LoginAuthListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getLoginTokenStatus(CODE_NO_OPERATOR_NETWORK, MSG_NO_OPERATOR_NETWORK);
            }
        });
    }
}
