/*
 * Process-wide holder for the platform account SDK that passes results to one PFSdkListener.
 * setupSdk stores the host Activity, which getContext returns until it is replaced. setSdkListener
 * reports init success straight away, in the same call. The login, register and modify result
 * methods forward to the listener, and they do nothing while no listener is set.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.app.Activity;
import android.util.Log;

/**
 * 平台账号SDK: 保存宿主Activity, 把初始化结果和登录/注册/修改密码界面的结果交给 PFSdkListener
 */
public class PlatformSdk {

    private static PlatformSdk mInstance;
    private Activity mContext;
    private PFSdkListener mSdkListener;

    /**
     * Lazily creates the single shared instance, with a second null check inside the lock.
     */
    public static PlatformSdk getInstance() {
        if (mInstance == null) {
            synchronized (PlatformSdk.class) {
                if (mInstance == null) {
                    mInstance = new PlatformSdk();
                }
            }
        }
        return mInstance;
    }

    public void setupSdk(Activity context) {
        mContext = context;
        Log.d("PlatformSDK", "setupSdk");
    }

    /**
     * Returns null until setupSdk has been called.
     */
    public Activity getContext() {
        return mContext;
    }

    /**
     * PlatformProxy.init 先 setupSdk 再设置监听, 监听设置后初始化即完成: 初始化结果 5 成功
     */
    public void setSdkListener(PFSdkListener listener) {
        // The listener must be non-null, because the next call uses it at once. Setting a new
        // listener replaces the old one and reports init success again.
        mSdkListener = listener;
        Log.d("PlatformSDK", "onInitResult code-->5");
        mSdkListener.onInitCompleted(5, "init success");
    }

    /**
     * 登录结果: 5 成功, 9 取消
     */
    public void onLoginResult(int code, String uid, String sToken, String pToken, String hint) {
        // Any result that arrives before setSdkListener is logged but not delivered anywhere.
        Log.d("PlatformSDK", "onLoginResult code-->" + code + " uid-->" + uid);
        if (mSdkListener != null) {
            mSdkListener.onLoginCompleted(code, uid, sToken, pToken, hint);
        }
    }

    /**
     * 注册结果: 9 取消
     */
    public void onRegisterResult(int code, String result) {
        Log.d("PlatformSDK", "onRegisterResult code-->" + code);
        if (mSdkListener != null) {
            mSdkListener.onRegisterCompleted(code, result);
        }
    }

    /**
     * 修改密码结果: 5 成功
     */
    public void onModifyResult(int code, String result) {
        Log.d("PlatformSDK", "onModifyResult code-->" + code);
        if (mSdkListener != null) {
            mSdkListener.onModifyCompleted(code, result);
        }
    }

    public interface PFSdkListener {
        void onInitCompleted(int code, String result);

        void onRegisterCompleted(int code, String result);

        void onLoginCompleted(int code, String username, String password, String token, String result);

        void onModifyCompleted(int code, String result);
    }
}
