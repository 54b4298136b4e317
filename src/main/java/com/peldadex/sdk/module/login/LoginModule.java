package com.peldadex.sdk.module.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;
import com.peldadex.sdk.module.login.manager.MobileAgent;

import java.lang.ref.WeakReference;

/**
 * 手机号登录模块入口: the host talks only to this facade, which hands every call to MobileAgent.
 * registerRequestHelper may come before or after init.
 */
public class LoginModule {

    /**
     * Holder idiom: class initialization builds the instance once, on the first getInstance, even
     * under concurrent first calls.
     */
    private static class Holder {
        private static final LoginModule mInstance = new LoginModule();
    }

    /**
     * The context given to init, kept weakly for quit on destroy.
     */
    private WeakReference<Context> mWeakContext;

    public static LoginModule getInstance() {
        return Holder.mInstance;
    }

    private LoginModule() {
    }

    /**
     * Null arguments throw, as in MobileAgent.init.
     */
    public void init(Context ctx, SetupConfig config) {
        Log.d("MiGameSDK", "LoginModule call init");
        // MobileAgent.init runs first, so if it throws, the context is not kept.
        MobileAgent.getInstance().init(ctx, config);
        // Held weakly so the module never keeps a destroyed Activity alive.
        mWeakContext = new WeakReference<>(ctx);
    }

    public void registerRequestHelper(RequestHelperCallback callback) {
        MobileAgent.getInstance().registerHelper(callback);
    }

    public void login(Context ctx, OnLoginCallback callback) {
        Log.d("MiGameSDK", "LoginModule call login");
        MobileAgent.getInstance().login(ctx, callback);
    }

    /**
     * Every activity result of the host arrives here. Only the protocol page opened for Shanyan
     * (request code 23002) belongs to this module, and nothing waits for its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginType.shanyanAuth) {
            Log.d("MiGameSDK", "LoginModule browse web finished -->resultCode" + resultCode);
        }
    }

    public void onDestory() {
        Log.d("MiGameSDK", "LoginModule call onDestory");
        // If init never ran or the context has been collected, quit receives null.
        Context ctx = mWeakContext == null ? null : mWeakContext.get();
        MobileAgent.getInstance().quit(ctx);
        MobileAgent.getInstance().unregisterHelper();
    }
}
