/*
 * Singleton that sets up PlatformSdk and opens its login, register and modify screens. init
 * registers an adapter that forwards each PlatformSdk callback to the caller's IPlatformListener,
 * so results from those screens come back through that listener. login and register start their
 * activity from the Activity passed in. modify always starts from the context PlatformSdk keeps,
 * which is set up in init, so init has to run first.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.platformsdk.activity.PFLoginActivity;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFModifyActivity;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFRegisterActivity;

public class PlatformProxy {
    private static PlatformProxy mInstance;
    /**
     * Overwritten by init and by every screen call, so it holds whichever Activity was used last.
     */
    private Activity mContext;

    public static PlatformProxy getInstance() {
        if (mInstance == null) {
            synchronized (PlatformProxy.class) {
                if (mInstance == null) {
                    mInstance = new PlatformProxy();
                }
            }
        }
        return mInstance;
    }

    public void init(Activity context, final IPlatformListener listener) {
        PlatformSdk.getInstance().setupSdk(context);

        // Taken from PlatformSdk after setupSdk, not from the argument directly.
        mContext = PlatformSdk.getInstance().getContext();

        PlatformSdk.getInstance().setSdkListener(new PlatformSdk.PFSdkListener() {
            @Override
            public void onInitCompleted(int code, String result) {
                // Each forwarding callback checks for null, so when init gets no listener every
                // platform result is silently dropped.
                if(listener != null) {
                    listener.onPlatformInitResult(code, result);
                }
            }

            @Override
            public void onRegisterCompleted(int code, String result) {
                if(listener != null) {
                    listener.onPlatformRegisterReuslt(code, result);
                }
            }

            @Override
            public void onLoginCompleted(int code, String username, String password, String token, String result) {
                if(listener != null) {
                    listener.onPlatformLoginResult(code, username, password, token, result);
                }
            }

            @Override
            public void onModifyCompleted(int code, String result) {
                if(listener != null) {
                    listener.onPlatformModifyResult(code, result);
                }
            }
        });
    }

    public void login(Activity context) {
        mContext = context;
        Intent loginIntent = new Intent(mContext, PFLoginActivity.class);
        // The "type" extra tells the started activity which flow was asked for: "login",
        // "register" or "modify".
        loginIntent.putExtra("type", "login");
        // FLAG_ACTIVITY_NO_ANIMATION replaces the intent's flags, so the new screen appears
        // without a transition.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(loginIntent);
    }

    public void register(Activity context) {
        mContext = context;
        Intent registerIntent = new Intent(mContext, PFRegisterActivity.class);
        registerIntent.putExtra("type", "register");
        registerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(registerIntent);
    }

    public void modify(Activity context) {
        mContext = context;
        // The context argument is only stored; the intent is built from and started by
        // PlatformSdk's context instead.
        Intent modifyIntent = new Intent(PlatformSdk.getInstance().getContext(), PFModifyActivity.class);
        modifyIntent.putExtra("type", "modify");
        modifyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PlatformSdk.getInstance().getContext().startActivity(modifyIntent);
    }

    /**
     * Implemented by the caller of init; each method gets the code and message from the matching
     * PlatformSdk callback.
     */
    public interface IPlatformListener {
        public void onPlatformInitResult(int code, String result);
        public void onPlatformRegisterReuslt(int code, String result);
        public void onPlatformLoginResult(int code, String username, String password, String token, String result);
        public void onPlatformModifyResult(int code, String result);
    }
}
