/*
 * Singleton that sends account-related POST requests and keeps the signed-in user's state in
 * shared preferences. Each request passes an anonymous HttpListener whose callbacks hand the
 * result to the caller's listener. Login and token refresh also turn server failure codes into
 * LoginUserCode values. updateUserData writes the userId and token that queryBindData later reads
 * back. clearUserData resets those keys, and both of them end with clearRealnameData, so a login
 * or logout never keeps real-name values from an earlier account.
 */
package com.xiaomi.mgp.sdk.manager;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.Constants.LoginUserCode;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.ProtectionConfigsListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    private static UserDataManager mInstance;

    /**
     * Lazily creates the single instance, checking for null again inside the class lock so that
     * two threads racing on the first call still end up with one object.
     */
    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }

    //实名认证风控参数获取
    public void fetchProtectionConfigsData(final ProtectionConfigsListener configsListener) {
        // Only appid is sent; if put throws, the exception is printed and the request still goes
        // out without it.
        JSONObject params = new JSONObject();
        try {
            params.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().fetchRealnameStratgy(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String extMsg) {
                // The caller's listener gets the raw result before bizId and heartStatus are
                // written, so reading those keys inside the callback still gives the previous
                // values.
                configsListener.onFetchProtectionConfigsSuccess(result, extMsg);

                // optString and optInt give "" and 0 when the server omits a field, and those
                // defaults are what get stored.
                String bizId = result.optString("bizId");
                int heartStatus = result.optInt("heartStatus");

                SharedPreferencesUtil.getInstance().saveString("realname_bizId", bizId);
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus", heartStatus);
            }

            @Override
            public void onFailed(int code, String extMsg) {
                configsListener.onFetchProtectionConfigsFailed(code, extMsg);
            }
        });
    }

    //用户登录验证
    public void fetchLoginData(JSONObject params, final LoginDataListener dataListener) {
        // Unlike the real-name config request, nothing is added to or signed in params here; the
        // caller must supply the full request body.
        HttpSender.sendSynPost(UrlPath.getInstance().login(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String extMsg) {
                dataListener.onLoginDataSuccess(LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS, result, extMsg);
            }

            @Override
            public void onFailed(int code, String extMsg) {
                // Failure mapping: 2004 becomes CODE_LOGIN_OAUTH_EXPIRED, 2011 shows a short toast
                // on the main thread and then reports CODE_LOGIN_OAUTH_FAILED, and every other
                // code reports CODE_LOGIN_OAUTH_FAILED with the server message.
                if (code == 2004) {
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED, extMsg);
                } else if (code == 2011) {
                    // Toast must be shown from the main thread, while this callback may run
                    // elsewhere, so it is posted and the failure callback below does not wait for
                    // it.
                    MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), "账号已注销", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_OAUTH_FAILED, extMsg);
                } else {
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_OAUTH_FAILED, extMsg);
                }
            }
        });
    }

    //刷新accessToken
    public void refreshToken(JSONObject params, final LoginDataListener dataListener) {
        // Same flow as fetchLoginData against the refresh endpoint, with params again sent exactly
        // as given.
        HttpSender.sendSynPost(UrlPath.getInstance().refreshToken(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String extMsg) {
                dataListener.onLoginDataSuccess(LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS, result, extMsg);
            }

            @Override
            public void onFailed(int code, String extMsg) {
                if (code == 2004) {
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED, extMsg);
                } else if (code == 2009
                        || code == 2008
                        || code == 2010) {
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_REFRESHTOKEN_EXPIRED, extMsg);
                    Log.e("MiGameSDK", "------[refreshToken expired!!!]------");
                } else if (code == 2011) {
                    MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), "账号已注销", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_OAUTH_FAILED, extMsg);
                } else {
                    dataListener.onLoginDataFailed(LoginUserCode.CODE_LOGIN_OAUTH_FAILED, extMsg);
                }
            }
        });
    }

    public void bindLoginUser(int channelId, JSONObject params, final BindDataListener listener) {
        // Server code, result and message are passed through unchanged; channelId is not read in
        // this method.
        HttpSender.sendSynPost(UrlPath.getInstance().platformAccountBind(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String extMsg) {
                listener.onBindDataSuccess(code, result, extMsg);
            }

            @Override
            public void onFailed(int code, String extMsg) {
                listener.onBindDataFailed(code, extMsg);
            }
        });
    }

    /**
     * useV3Query selects the V3 query endpoint; otherwise the older bind query is used. userId falls
     * back to 0 when none is stored.
     */
    public void queryBindData(boolean useV3Query, final BindDataQueryListener listener) {
        // appid comes from the SDK configuration, while userId and token are the values last saved
        // by updateUserData. After clearUserData they read as 0 and "".
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        JSONObject params = new JSONObject();
        try {
            params.put("appid", appId);
            params.put("userId", userId);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(params);
        // The older URL is always looked up, even when the V3 endpoint is the one chosen below.
        String bindInterface = UrlPath.getInstance().queryAccountBind();
        HttpSender.sendSynPost(useV3Query ? UrlPath.getInstance().queryAccountBindV3() : bindInterface,
                params, new HttpListener() {
                    @Override
                    public void onSuccess(int code, JSONObject result, String extMsg) {
                        listener.onBindDataQuerySuccess(code, result, extMsg);
                    }

                    @Override
                    public void onFailed(int code, String extMsg) {
                        listener.onBindDataQueryFailed(code, extMsg);
                    }
                });
    }

    public void updateUserData(int channelId, long userId, String token, String userName, String channelName, String cpUserId) {
        // PluginsUtil.getName returns a string resource id, and the resolved channel name is the
        // fallback for both display names below.
        String defaultChannelName = MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId));

        // Every key written here is reset again by clearUserData, so a key added in one place
        // needs its reset added in the other.
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", true);
        SharedPreferencesUtil.getInstance().saveInt("channelId", channelId);
        SharedPreferencesUtil.getInstance().saveLong("userId", userId);
        SharedPreferencesUtil.getInstance().saveString("token", token);
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", Constants.isVisitor(channelId));
        SharedPreferencesUtil.getInstance().saveString("cpUserId", cpUserId);

        // A literal "null" text counts as missing along with null or "". For example, userName
        // "null" stores the channel's default name as username, while "Tom" is stored as is.
        SharedPreferencesUtil.getInstance().saveString("username",
                TextUtils.equals("null", userName)
                        || TextUtils.isEmpty(userName) ? defaultChannelName : userName);
        SharedPreferencesUtil.getInstance().saveString("channelUsername",
                channelName == null
                        || TextUtils.isEmpty(channelName) ? defaultChannelName : channelName);

        // Any real-name status, pi and session from a previous user are dropped whenever a new
        // user is saved.
        clearRealnameData();
    }

    public void updateUserData(MiGameUser user, String cpUserId) {
        // A null user is ignored, and the stored login state is left as it was.
        if (user == null) {
            return;
        }

        updateUserData(user.getChannelId(),
                user.getUserId(),
                user.getToken(),
                user.getUserName(),
                user.getChannelName(),
                cpUserId);
    }

    /**
     * Stored values go back to their "no user" defaults: channelId -1, userId 0 and empty strings.
     * MiToken.reset then clears the token state held outside preferences.
     */
    public void clearUserData() {
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", false);
        SharedPreferencesUtil.getInstance().saveInt("channelId", -1);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", "");
        SharedPreferencesUtil.getInstance().saveLong("userId", 0);
        SharedPreferencesUtil.getInstance().saveString("token", "");
        SharedPreferencesUtil.getInstance().saveString("username", "");
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", false);
        SharedPreferencesUtil.getInstance().saveString("cpUserId", "");
        SharedPreferencesUtil.getInstance().saveString("mobile", "");

        MiToken.reset();

        clearRealnameData();
    }

    public void saveRealnameData(String bizId, int status, String pi) {
        // A new random session id is made on every save, so each call replaces any session saved
        // before.
        String openSession = UUID.randomUUID().toString();

        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", status);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", pi);
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", openSession);
    }

    public void clearRealnameData() {
        // Status -1 is the "no record" value here, and updateUserData and clearUserData both call
        // this method.
        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", -1);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", "");
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", "");
    }
}
