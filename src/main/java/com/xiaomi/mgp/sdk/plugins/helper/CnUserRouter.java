/*
 * Handles the user-side lifecycle: privacy consent, init, channel and visitor login, linking a
 * visitor to an account, and personal-center clicks. Channel login is refused until privacy is
 * accepted. A successful login stores the user, then runs real-name verification, and only its
 * success reports login success to the SDK. Linking pauses the visitor tick and heartbeat in
 * onAcquireUserStart; failure paths restart them, while a successful link stores the user with the
 * game's cpUserId and, for visitor-acquired users, verifies the real name and logs out if that
 * fails. The supported-channel list starts with phone sign-in and visitor and grows through
 * setupRouter.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.plugins.bindphone.BindPNActivity;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameConfigs;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 路由切分
 */
public class CnUserRouter implements IUserListener {

    /**
     * Not volatile; getInstance reads it only while holding the class lock, which orders the
     * accesses.
     */
    private static CnUserRouter mInstance;
    private List<Integer> supportChannel = new CopyOnWriteArrayList<>();

    public static CnUserRouter getInstance() {
        // The outer lock is taken on every call; the inner block uses the same monitor, which is
        // reentrant, so it adds nothing.
        synchronized (CnUserRouter.class) {
            if (mInstance == null) {
                synchronized (CnUserRouter.class) {
                    if (mInstance == null) {
                        mInstance = new CnUserRouter();
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * Each instance starts with phone sign-in and visitor registered, before any setupRouter call.
     */
    public CnUserRouter() {
        supportChannel.add(Constants.USER_SIGN_IN_PHONE);
        supportChannel.add(Constants.USER_VISITOR);
    }

    /**
     * mark support channel
     * */
    public void setupRouter(int channelId) {
        // Duplicates are skipped, so each channel id appears once.
        if (!supportChannel.contains(channelId)) {
            supportChannel.add(channelId);
        }
    }

    @Override
    public void onRequestPrivacy(final Context context, final OnRequestPrivacyCallback callback) {
        // Fails fast before preferences are read or any dialog is shown.
        if (context == null) {
            throw new IllegalArgumentException("onRequestPrivacy context can not be null");
        }
        // With a stored acceptance, the callback fires at once with true and no dialog is shown; a
        // null callback is allowed on every path.
        final boolean hasApply = SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", false);
        if (hasApply) {
            if (callback != null) {
                callback.onFinished(hasApply);
            }
        } else {
            SDKApplyUtils.applyPrivacy(context, new OnApplyPrivacyCallback() {
                @Override
                public void onApplyPrivacyAccepted() {
                    // Acceptance is recorded before the caller is told, so a login started from
                    // the callback passes the privacy check.
                    CnConfigsManager.getInstance().updatePrivacyStatus(true);
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                }

                @Override
                public void onApplyPrivacyDeclined() {
                    Log.e("MiGameSDK", "user decline privacy request");
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                }

                @Override
                public void onApplyBrowsePrivacyDetails() {
                    // Browsing the details calls neither callback branch; the caller hears nothing
                    // until accept or decline.
                    CnConfigsManager.getInstance().browsePrivacyH5(context);
                }
            });
        }
    }

    @Override
    public void onInit() {
        Log.i("MiGameSDK", "CnUserRouter invoke onInit");
        // General configs are initialised before the real-name config.
        CnConfigsManager.getInstance().initConfigs();
        // 初始化实名认证配置
        RealnameProxy.getInstance().initConfig();
    }

    @Override
    public void onLoginVisitor(Activity activity, int channelId, String extra) {
        Log.i("MiGameSDK", " CnUserRouter onLoginVisitor");
        // Visitor login goes straight to VisitorManager, without the privacy check that
        // onLoginUserStart makes.
        VisitorManager.getInstance().loginVisitor(activity, channelId, extra);
    }

    @Override
    public void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener listener) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserStart");
        // Without consent, login fails with a null user and channel acquisition is never started.
        if (!CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法登录哦");
            MiGameSdk.getInstance().onLoginCompleted(MiGameCode.CODE_LOGIN_FAILED, null);
            return;
        }
        UserProxy.getInstance().acquireChannelUser(activity, channelId, listener);
    }

    @Override
    public void onLoginUserFinished(int errorCode, int type, final MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserFinished");
        // Error codes are forwarded unchanged with a null user.
        if (errorCode != MiGameCode.CODE_LOGIN_SUCCESS) {
            MiGameSdk.getInstance().onLoginCompleted(errorCode, null);
            return;
        }
        // The user is stored with an empty cpUserId before verification, so it stays stored even
        // if verification fails and login is reported as failed.
        UserDataManager.getInstance().updateUserData(user, "");
        // 登录成功后走实名认证流程，通过后再回调登录结果
        RealnameProxy.getInstance().verifyUserRealname(MiGameSdk.getInstance().getContext(), RealnameConfigs.CHECK_P_LOGIN, user, new OnRealnameCallback() {
            @Override
            public void onRealnameSuccess() {
                MiGameSdk.getInstance().onLoginCompleted(MiGameCode.CODE_LOGIN_SUCCESS, user);
                // Writes back the current privacy status unchanged after a successful login.
                boolean hasApply = CnConfigsManager.getInstance().isPrivacyAccepted();
                CnConfigsManager.getInstance().updatePrivacyStatus(hasApply);
            }

            @Override
            public void onRealnameFailed(boolean realnameVerified) {
                MiGameSdk.getInstance().onLoginCompleted(MiGameCode.CODE_LOGIN_FAILED, null);
            }
        });
    }

    @Override
    public void onAcquireUserStart(Activity activity) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserStart");
        // The visitor tick and heartbeat stay paused until onAcquireUserFinished restarts them on
        // a failure path.
        VisitorManager.getInstance().stopTick();
        HeartbeatService.get().stop();
    }

    @Override
    public void onAcquireUserFinished(int errorCode, int type, final MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserFinished");
        // Any code other than bind success is reported as CODE_VISITOR_BIND_LOGIN_FAILED, so the
        // original code is lost; the tick and heartbeat resume.
        if (errorCode != MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS) {
            MiGameSdk.getInstance().onLinkVisitorCompleted(MiGameCode.CODE_VISITOR_BIND_LOGIN_FAILED, null, null);
            VisitorManager.getInstance().startTick();
            HeartbeatService.get().updateStatus();
            return;
        }

        // The game confirms the link through OnVisitorLinkCallback and supplies its own cpUserId
        // on success.
        MiGameSdk.getInstance().onLinkVisitorCompleted(MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS, user, new OnVisitorLinkCallback() {
            @Override
            public void onVisitorLinkFinished(boolean isSuccessful, String cpUserId) {
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback result-->" + (isSuccessful ? "成功" : "失败"));
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback cpUserId-->" + cpUserId);
                if (!isSuccessful) {
                    VisitorManager.getInstance().startTick();
                    HeartbeatService.get().updateStatus();
                    return;
                }
                // On success the tick is not restarted; the user is stored with the game's id and
                // the visitor dialog closes.
                UserDataManager.getInstance().updateUserData(user, cpUserId);
                VisitorManager.getInstance().dismissVisitorDialog();
                if (user != null && user.isVisitorAcquire()) {
                    // Verification success needs no action here; failure logs the user out with
                    // CODE_REALNAME_FAILED.
                    RealnameProxy.getInstance().verifyUserRealname(MiGameSdk.getInstance().getContext(), RealnameConfigs.CHECK_P_LOGIN, user, new OnRealnameCallback() {
                        @Override
                        public void onRealnameSuccess() {

                        }

                        @Override
                        public void onRealnameFailed(boolean realnameVerified) {
                            MiGamePlatform.getInstance().logout(MiGameCode.CODE_REALNAME_FAILED, "user realname failed");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCenterModuleClicked(Activity activity, CenterModel model) {
        Log.i("MiGameSDK", "CnUserRouter onCenterModuleClicked");
        // Module ids other than real-name and bind are ignored.
        switch (model.getModelId()) {
            case Constants.CenterModuleCode.CENTER_MODULE_REALNAME:
                Analytics.track(BeanFactory.createClick("165.56.0.1.2530"));
                RealnameManager.getInstance().openRealnameManagementPage(activity);
                break;
            case Constants.CenterModuleCode.CENTER_MODULE_BIND:
                // Within the bind module, the link sub-module opens the phone-binding screen, with
                // a different click event for bound and unbound users; any other sub-module starts
                // account linking with the acquire-user request code.
                if (model.getCurrentModlId() == Constants.CenterModuleCode.CENTER_MODULE_LINK) {
                    Analytics.track(BeanFactory.createClick(model.isBind() ? "165.56.0.1.10728" : "165.56.0.1.10727"));
                    BindPNActivity.startActivityForResult(activity, model);
                }else{
                    Analytics.track(BeanFactory.createClick("165.56.0.1.2532"));
                    UserProxy.getInstance().linkUser(activity, Constants.RequestCode.ACQUIRE_USER_REQUEST, null);
                }
                break;
        }
    }

    @Override
    public void onDestory() {
        // Only logs; no state is released.
        Log.i("MiGameSDK", "CnUserRouter call onDestory");
    }
}
