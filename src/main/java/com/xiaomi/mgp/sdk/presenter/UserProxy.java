/*
 * Runs the SDK's user login flow: it initializes user plugins, chooses between refreshing a stored
 * session and opening the login screen, runs a channel plugin's login and exchanges its data with
 * the server, then reports results to MiGameSdk. Most successful results pass through a
 * main-thread Handler. The Handler shows a non-cancelable loading fragment, waits 2250 ms, calls
 * onLoginAuthFinished, and dismisses the fragment 250 ms later, so an account change sent within
 * that window can cancel the pending result. The handler and the loading fragment are shared
 * instance state, and init must have run before any path that posts to the handler. Login state is
 * read from shared preferences under isLogin, channelId and userId.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.Constants.LoginUserCode;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.fragment.UserLoadingFragment;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProxy {

    /**
     * Message codes for the result sequence: WAIT shows loading and schedules FINAL, FINAL reports
     * the result and schedules LOADING_FINISH, and CHANGE abandons the sequence and reopens login.
     */
    private static final int MSG_WAIT_RESULT = 10010;
    private static final int MSG_CHANGE_RESULT = 10020;
    private static final int MSG_FINAL_RESULT = 10030;
    private static final int MSG_LOADING_FINISH = 10031;

    /**
     * Assigned only inside init's main-thread runnable, so every method that posts to it depends
     * on that runnable having run.
     */
    private MyHandler myHandler;
    private boolean isQuite = false;
    /**
     * Shared between showLoading and MyHandler; it is set back to null after each dismiss, so the
     * next showLoading builds a new fragment.
     */
    private UserLoadingFragment mLoadingFragment;
    private static UserProxy mInstance = null;

    /**
     * Lazily creates the single instance with double-checked locking on the class object.
     */
    public static UserProxy getInstance() {
        if (mInstance == null) {
            synchronized (UserProxy.class) {
                if (mInstance == null) {
                    mInstance = new UserProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Initializes every registered user plugin with the SDK context and configuration, then builds
     * the handler on the main thread so that its messages are handled there, and finally calls
     * onRouterInit.
     */
    public void init() {
        SDKConfigurations sdkConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, IUser> entry : userPlugins.entrySet()) {
            IUser user = entry.getValue();
            user.init(MiGameSdk.getInstance().getContext(),sdkConfigurations);
        }
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                myHandler = new MyHandler();
            }
        });
        MiGameSdk.getInstance().onRouterInit();
    }

    /**
     * Forwards the result to every user plugin without filtering on the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("MiGameSDK","UserProxy onActivityResult -->" + requestCode);
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, IUser> entry : userPlugins.entrySet()) {
            IUser user = entry.getValue();
            user.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the acquire screen only when preferences show a logged-in user with a stored channel;
     * channelId defaults to -1 when absent. acquireCode is both an intent extra and the request
     * code, so the result returns to the caller's onActivityResult with that code. Otherwise the
     * method only logs.
     */
    public void linkUser(Activity activity, int acquireCode, Bundle extra_data) {
        boolean hasLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (hasLogin && channelId != -1) {
            MiGameSdk.getInstance().onVisitorAcquireUserStart(activity);
            Intent intent = new Intent(activity, UserActivity.class);
            intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_ACQUIRE_VIEW);
            intent.putExtra("acquire_code", acquireCode);
            intent.putExtra("extra_data",extra_data);
            activity.startActivityForResult(intent, acquireCode);
            Analytics.track(BeanFactory.createView("165.57.0.1.2463"));
        } else {
            Log.e("MiGameSDK", "sdk user is not login,can not deal with link user command");
        }
    }

    public void login(Activity activity) {
        // Without accepted privacy terms, login fails at once with a null user and no screen is
        // shown.
        if (!MiGameSdk.getInstance().isPrivacyAccepted()) {
            MiGameSdk.getInstance().onLoginCompleted(MiGameCode.CODE_LOGIN_FAILED, null);
            return;
        }
        boolean hasLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // A stored login tries a silent token refresh with the stored channel; otherwise the
        // interactive login screen opens.
        if (hasLogin) {
            autoLogin(activity, channelId);
        } else {
            loginUser(activity);
        }
    }

    /**
     * Refreshes the saved session, falling back to the login screen when there is no token or when
     * the stored userId differs from the token's; in the second case the token is reset first.
     * Example: a stored userId of 0, the default when absent, against a token userId of 42 resets
     * the token and opens login.
     */
    private void autoLogin(final Activity activity, final int channelId) {
        MiToken miToken = com.xiaomi.mgp.sdk.plugins.login.MiToken.getInstance();
        if (miToken == null) {
            loginUser(activity);
            return;
        }
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong(
                "appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        if (userId != miToken.getUserId()) {
            com.xiaomi.mgp.sdk.plugins.login.MiToken.reset();
            loginUser(activity);
            return;
        }
        String refreshToken = miToken.getRefreshToken();
        // The request carries the app id, channel, user id, refresh token and a nonce from
        // StampUtils.randstamp of the refresh-token path. A JSONException only prints, and the
        // partly filled object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userId", userId);
            jsonObject.put("refreshToken", refreshToken);
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().refreshToken()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserDataManager.getInstance().refreshToken(jsonObject, new LoginDataListener() {
            @Override
            public void onLoginDataSuccess(int code,JSONObject data,String msg) {

                // For phone sign-in, a non-empty mobile from the response is saved; an empty one
                // leaves the stored value unchanged.
                if (channelId == Constants.USER_SIGN_IN_PHONE){
                    String mobile = data.optString("mobile");
                    if (!TextUtils.isEmpty(mobile)){
                        SharedPreferencesUtil.getInstance().saveString("mobile",mobile);
                    }
                }
                MiGameUser miGameUser = new MiGameUser(data);
                // The token is updated from the response before the result enters the loading
                // sequence.
                com.xiaomi.mgp.sdk.plugins.login.MiToken.updateToken(data);
                deliverUserResult(MiGameCode.CODE_LOGIN_SUCCESS, code, miGameUser);
            }

            @Override
            public void onLoginDataFailed(int code,String msg) {
                Log.d("MiGameSDK","UserProxy autoLogin() onLoginDataFailed -->" + code);
                Log.d("MiGameSDK","UserProxy autoLogin() onLoginDataFailed -->" + msg);
                // OAuth expiry enters the loading sequence directly, with the server code as arg1
                // and the expiry code as arg2, so onLoginAuthFinished later receives those two
                // values. User data is cleared right after posting.
                if (code == LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED){
                    myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT, code,
                            LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED,new MiGameUser(channelId, 0)));
                    UserDataManager.getInstance().clearUserData();
                }else if (code == LoginUserCode.CODE_LOGIN_REFRESHTOKEN_EXPIRED){
                    UserDataManager.getInstance().clearUserData();
                    String refresh_token_expire = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(activity, refresh_token_expire, Toast.LENGTH_SHORT).show();
                    login(activity);
                }else {
                    // Any other failure is reported immediately through deliverUserResult's
                    // non-success branch with a placeholder user.
                    deliverUserResult(MiGameCode.CODE_LOGIN_FAILED, code, new MiGameUser(channelId, 0));
                }

            }
        });
    }

    /**
     * Opens UserActivity on the login view without animation; no result is awaited here.
     */
    public void loginUser(Activity activity) {
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_LOGIN_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        Analytics.track(BeanFactory.createView("165.54.0.1.2459"));
    }

    /**
     * Before handing the visitor login to MiGameSdk, rejects a null activity or customId, and
     * rejects a visitorId that appears as a string in the SDK's login types. Example: visitorId 3
     * is refused if getLoginTypes contains "3".
     */
    public void loginVisitor(Activity activity, int visitorId, String customId) {
        if (activity == null || customId == null) {
            Log.e("MiGameSDK", "argument activity or visitorId is null!!!");
            return;
        }
        if (MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(visitorId))) {
            Log.e("MiGameSDK", "visitor type can not be current!!!");
            return;
        }
        MiGameSdk.getInstance().onLoginVisitor(activity, visitorId, customId);
    }

    /**
     * Starts a channel login through MiGameSdk.onLoginUserStart with a listener that records
     * analytics, shows a toast on cancel or failure and passes every outcome to deliverUserResult.
     * Cancel and failure use a placeholder user built from the channel.
     */
    public void loginChannelUser(final Activity activity, final int channelId) {

        MiGameSdk.getInstance().onLoginUserStart(activity, channelId, new OnUserLoginListener() {
            @Override
            public void onUserLoginSuccess(final int channelId, int resultCode,
                                           int result, MiGameUser miGameUser) {
                Log.d("MiGameSDK", "UserProxy onUserLoginSuccess-->" + miGameUser.getUserId());
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 0, resultCode, channelId));
                deliverUserResult(resultCode, result, miGameUser);
            }

            @Override
            public void onUserLoginCancel(int channelId, int resultCode, int result) {
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 2, resultCode, channelId));
                // An unsupported channel gets its own message; every other cancel reason shows the
                // generic cancel text.
                if (result == LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                    Toast.makeText(activity, ResourceHelper.getString(activity,
                            "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, ResourceHelper.getString(activity,
                            "migame_login_cancel"), Toast.LENGTH_SHORT).show();
                }
                deliverUserResult(resultCode, result, new MiGameUser(channelId, 0));
            }

            @Override
            public void onUserLoginFailed(int channelId, int resultCode, int result) {
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, resultCode, channelId));
                Toast.makeText(activity, ResourceHelper.getString(activity,
                        "migame_login_failed"), Toast.LENGTH_SHORT).show();
                deliverUserResult(resultCode, result, new MiGameUser(channelId, 0));
            }

        });
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2483", channelId));
    }

    /**
     * Runs the plugin registered for channelId and turns its callback into OnUserLoginListener
     * calls. An unknown channel only logs, and the listener is never called. The listener always
     * receives the outer channelId, not the plugin's loginChannelId.
     */
    public void acquireChannelUser(final Activity activity, final int channelId, final OnUserLoginListener loginListener) {
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        if (!userPlugins.containsKey(channelId)) {
            Log.e("MiGameSDK", "please check the channelId maybe not correct");
            return;
        }
        OnLoginUserCallback callback = new OnLoginUserCallback() {

            @Override
            public void onLoginUserSuccess(int loginChannelId,int result, JSONObject data) {
                Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, result, channelId));
                // Visitor channels succeed locally with a synthetic user and no server call.
                if (Constants.isVisitor(channelId)) {
                    MiGameUser miGameuser = new MiGameUser(0, channelId, 0L,"","","visitor");
                    loginListener.onUserLoginSuccess(channelId, MiGameCode.CODE_LOGIN_SUCCESS,result, miGameuser);
                } else {
                    String loginType = data.optString("loginType");
                    // Phone sign-in data without a loginType is wrapped directly as the user
                    // instead of being exchanged with the server.
                    if (channelId == Constants.USER_SIGN_IN_PHONE &&
                            TextUtils.isEmpty(loginType)) {
                        MiGameUser miGameuser = new MiGameUser(channelId, data);
                        loginListener.onUserLoginSuccess(channelId, MiGameCode.CODE_LOGIN_SUCCESS,result, miGameuser);
                        return;
                    }

                    long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                    // Otherwise the plugin data becomes the extension of a login request with app
                    // id, channel, empty user name, timestamp and nonce, and fetchLoginData
                    // reports the outcome to the listener.
                    JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("appid", appId);
                        jsonParam.put("channelId", channelId);
                        jsonParam.put("userName", "");
                        jsonParam.put("timestamp", StampUtils.timestamp());
                        jsonParam.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                        jsonParam.put("extension", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fetchLoginData(channelId, jsonParam, loginListener);
                }
            }

            @Override
            public void onLoginUserCancel(int loginChannelId,int result) {
                Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 2, result, channelId));
                loginListener.onUserLoginCancel(channelId, MiGameCode.CODE_LOGIN_CANCEL, result);
            }

            @Override
            public void onLoginUserFailed(int loginChannelId,int result) {
                Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, result, channelId));
                loginListener.onUserLoginFailed(channelId, MiGameCode.CODE_LOGIN_FAILED, result);
            }
        };
        getChannelResult(activity, channelId, callback);
    }

    /**
     * Looks up the plugin by channel id and starts its login with the given callback; a missing
     * plugin only logs, so the callback is not invoked.
     */
    public void getChannelResult(Activity activity, int channelId, OnLoginUserCallback callback) {
        Log.d("MiGameSDK", "UserProxy getChannelResult");
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        if (!userPlugins.containsKey(channelId)) {
            Log.e("MiGameSDK", "please check the channelId maybe not correct");
            return;
        }
        IUser user = userPlugins.get(channelId);
        user.login(activity, callback);
    }

    /**
     * Opens the user center with an empty bundle under EXTRA_DATA, only when preferences show a
     * logged-in user with a stored channel.
     */
    public void openUserCenter(Activity activity) {
        boolean hasLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (hasLogin && channelId != -1) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity, UserCenterActivity.class);
            intent.putExtra("EXTRA_DATA", bundle);
            activity.startActivity(intent);
            Analytics.track(BeanFactory.createView("165.56.0.1.2462"));
        }else {
            Log.d("MiGameSDK","please login user first");
        }
    }

    /**
     * Sends the login request after passing params to SignUtils.encStr; null params return with no
     * listener call. Every server failure is mapped to CODE_LOGIN_FAILED with the OAuth-failed
     * result, whatever code the server gave.
     */
    public void fetchLoginData(final int channelId, JSONObject params, final OnUserLoginListener loginListener) {
        if (params == null) {
            return;
        }
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", channelId));
        SignUtils.encStr(params);
        UserDataManager.getInstance().fetchLoginData(params, new LoginDataListener() {
            @Override
            public void onLoginDataFailed(int code,String msg) {
                loginListener.onUserLoginFailed(channelId,
                        MiGameCode.CODE_LOGIN_FAILED,
                        LoginUserCode.CODE_LOGIN_OAUTH_FAILED);
            }

            @Override
            public void onLoginDataSuccess(int code,JSONObject data,String msg) {
                // A response lacking appid or userId counts as a failure even though the request
                // itself succeeded.
                if (data == null || data.isNull("appid") || data.isNull("userId")) {
                    loginListener.onUserLoginFailed(channelId,
                            MiGameCode.CODE_LOGIN_FAILED,
                            LoginUserCode.CODE_LOGIN_OAUTH_FAILED);
                } else {
                    // Unlike autoLogin, this path saves the phone number even when it is empty.
                    if (channelId == Constants.USER_SIGN_IN_PHONE){
                        String mobile = data.optString("mobile");
                        SharedPreferencesUtil.getInstance().saveString("mobile",mobile);
                    }
                    MiGameUser miGameUser = new MiGameUser(channelId, data);
                    // The token is parsed from the response before the listener sees success.
                    com.xiaomi.mgp.sdk.plugins.login.MiToken.parse(data);
                    loginListener.onUserLoginSuccess(channelId,
                            MiGameCode.CODE_LOGIN_SUCCESS, LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS,miGameUser);
                }
            }
        });
    }

    /**
     * Handles the four message codes in dispatchMessage; any other message goes to the base
     * Handler dispatch.
     */
    class MyHandler extends Handler{
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                // An account change dismisses any loading fragment and reopens the login screen
                // with the SDK context.
                case MSG_CHANGE_RESULT:
                    if (mLoadingFragment != null) {
                        mLoadingFragment.dismiss();
                        mLoadingFragment = null;
                    }
                    loginUser(MiGameSdk.getInstance().getContext());
                    break;
                case MSG_WAIT_RESULT:
                    // The message being handled is no longer queued, so this check only finds
                    // another WAIT posted behind it. In that case this one is dropped and the
                    // later one runs the same check when dispatched.
                    if (myHandler.hasMessages(MSG_WAIT_RESULT)){
                        Log.e("MiGameSDK","Login message is processing please wait for result");
                        return;
                    }
                    showLoading();
                    // Carries both result codes and the user into FINAL after 2250 ms, the window
                    // in which deliverUserChangeMessager can still remove it.
                    myHandler.sendMessageDelayed(myHandler.obtainMessage(
                            MSG_FINAL_RESULT,msg.arg1,msg.arg2,msg.obj),2250);
                    break;
                case MSG_FINAL_RESULT:
                    MiGameUser miGameUser = (MiGameUser) msg.obj;
                    // arg1 is the result code and arg2 the detailed result, as posted by
                    // deliverUserResult or autoLogin.
                    MiGameSdk.getInstance().onLoginAuthFinished(msg.arg1,msg.arg2,
                            (MiGameUser) msg.obj);
                    int resultCode = msg.arg2;
                    if (mLoadingFragment != null) {
                        // A null user refreshes the fragment with 100 in place of a channel id.
                        if (miGameUser == null) {
                            mLoadingFragment.refreshLoadingContent(100,resultCode);
                        }else {
                            mLoadingFragment.refreshLoadingContent(miGameUser.getChannelId(),resultCode);
                        }
                    }
                    // Removing any pending finish first leaves a single dismissal 250 ms after the
                    // latest final result.
                    myHandler.removeMessages(MSG_LOADING_FINISH);
                    myHandler.sendEmptyMessageDelayed(MSG_LOADING_FINISH,250);
                    break;
                case MSG_LOADING_FINISH:
                    // After dismissing, control falls through so the base Handler still dispatches
                    // the message.
                    if (mLoadingFragment != null) {
                        mLoadingFragment.dismiss();
                        mLoadingFragment = null;
                    }
                    // falls through to the default handling
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    /**
     * Cancels a pending result by removing queued WAIT and FINAL messages, then posts CHANGE. A
     * FINAL already dispatched is not undone, and a queued LOADING_FINISH still runs.
     */
    public void deliverUserChangeMessager() {
        myHandler.removeMessages(MSG_WAIT_RESULT);
        myHandler.removeMessages(MSG_FINAL_RESULT);
        myHandler.sendMessage(myHandler.obtainMessage(MSG_CHANGE_RESULT));
        Analytics.track(BeanFactory.createClick("165.54.2.1.2513"));
    }

    /**
     * Reports non-success codes at once. A successful visitor login also skips the loading
     * sequence when the SDK asks for quiet tourist login, and all other successes are queued as
     * WAIT. Example: a success on a non-visitor channel shows loading, reports after 2250 ms and
     * dismisses at about 2500 ms.
     */
    public void deliverUserResult(int code,int result,MiGameUser miGameUser) {
        if (code != MiGameCode.CODE_LOGIN_SUCCESS){
            MiGameSdk.getInstance().onLoginAuthFinished(code,result,miGameUser);
            return;
        }
        if (miGameUser != null) {
            int channelId = miGameUser.getChannelId();
            if (Constants.isVisitor(channelId) && MiGameSdk.getInstance().isNeedTouristLoginQuietly()){
                MiGameSdk.getInstance().onLoginAuthFinished(code,result,miGameUser);
                return;
            }
        }
        myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT, code, result, miGameUser));
    }

    /**
     * Reuses the existing fragment if there is one and adds it under the tag mi_loading only when
     * it is not already added. commitAllowingStateLoss lets the add go through even after the host
     * activity has saved its state.
     */
    private void showLoading() {
        if (mLoadingFragment == null) {
            mLoadingFragment = new UserLoadingFragment();
            mLoadingFragment.setCancelable(false);
        }
        FragmentTransaction ft = MiGameSdk.getInstance().getContext().getFragmentManager().beginTransaction();
        if (mLoadingFragment.isAdded()){
            return;
        }
        ft.add(mLoadingFragment, "mi_loading");
        ft.commitAllowingStateLoss();
    }

    /**
     * Receives a channel login outcome, where resultCode is an SDK login code and result is the
     * channel or server detail code.
     */
    public interface OnUserLoginListener {
        void onUserLoginSuccess(int channelId, int resultCode, int result, MiGameUser miGameUser);

        void onUserLoginCancel(int channelId, int resultCode, int result);

        void onUserLoginFailed(int channelId, int resultCode, int result);
    }
}
