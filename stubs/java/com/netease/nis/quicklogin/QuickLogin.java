// Stand-in for the NetEase Yidun quick-login SDK (one-tap login through the carrier). There is no
// carrier network on this host, so fetching the number or the token always fails through the
// listener, on the main thread, and the caller falls back to SMS verify-code login.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {

    private static final String NO_OPERATOR_NETWORK = "no carrier network available for quick login";

    private static QuickLogin sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private QuickLogin() {
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (sInstance == null) {
            sInstance = new QuickLogin();
        }
        Log.d("QuickLogin", "stand-in getInstance businessId=" + businessId);
        return sInstance;
    }

    /**
     * The stand-in never opens an auth page, so the config is not kept.
     */
    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetMobileNumberError(null, NO_OPERATOR_NETWORK);
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenError(null, NO_OPERATOR_NETWORK);
            }
        });
    }

    /**
     * No auth page is ever open, so there is nothing to close.
     */
    public void quitActivity() {
    }
}
