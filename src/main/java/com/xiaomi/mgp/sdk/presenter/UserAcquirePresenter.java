/*
 * Presenter for the account-binding screen, reporting to the view held by BasePresenter.
 * onFetchUserAcquireConfigs builds the channel list: a visitor sees every non-visitor user plugin
 * as unbound, and other users see a server bind list merged with the configured login types.
 * onAcquireUser runs a channel login. In visitor mode it reports visitor-bind codes directly;
 * otherwise the channel's login data goes to fetchLinkedUserData, which sends a bind request. Each
 * entry point rereads the current channel from SharedPreferences ("channelId", default -1), so the
 * mode follows the last stored login.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.MiGameCode;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.Constants.LoginUserCode;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.view.IUserAcquireView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAcquirePresenter extends BasePresenter<IUserAcquireView> implements IUserAcquirePresenter {

    public UserAcquirePresenter(IUserAcquireView view) {
        super(view);
    }

    @Override
    public void onFetchUserAcquireConfigs() {
        final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (Constants.isVisitor(currentChannelId)) {
            // Sorted ascending by channel id so the list shown to a visitor follows channel id
            // order.
            Map<Integer, IUser> userMap = sortMapByKey(MiGameSdk.getInstance().getPluginParams().getUserPlugins());
            List<UserAcquireModel> models = new ArrayList<>();
            for (Integer channelId : userMap.keySet()) {
                if (Constants.isVisitor(channelId)) {
                    continue;
                }
                models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_NOT_BIND));
            }
            mView.refresh(models);
        } else {
            UserDataManager.getInstance().queryBindData(false, new BindDataQueryListener() {
                @Override
                public void onBindDataQuerySuccess(int errorCode, JSONObject result, String message) {
                    // The remove calls below act on this list object itself.
                    List<String> loginTypes = MiGameSdk.getInstance().getLoginTypes();
                    List<UserAcquireModel> models = new ArrayList<>();
                    try {
                        JSONArray array = result.getJSONArray("bindlist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            int channelId = object.getInt("channelId");
                            // The channel the user is logged in with is never offered, nor is a
                            // bound channel that is not among the login types.
                            if (channelId == currentChannelId || !loginTypes.contains(String.valueOf(channelId))) {
                                continue;
                            }
                            models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_HAS_BIND));
                            // Removing the bound channel keeps the second loop from listing it
                            // again as unbound. E.g. current 1, login types ["1","2","3"],
                            // bindlist [2]: 2 is added as bound, leaving ["1","3"]; 1 is skipped
                            // as current and 3 is added as unbound.
                            loginTypes.remove(String.valueOf(channelId));
                        }
                        for (String loginType : loginTypes) {
                            int channelId = Integer.parseInt(loginType);
                            // Visitor channels and phone sign-in are never offered as unbound
                            // choices.
                            if (!Constants.isVisitor(channelId) && channelId != Constants.USER_SIGN_IN_PHONE && channelId != currentChannelId) {
                                models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_NOT_BIND));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mView.showToast("获取关联账号信息失败");
                        return;
                    }
                    // An empty list still reaches refresh, after the toast.
                    if (models.isEmpty()) {
                        mView.showToast("暂无可绑定渠道");
                    }
                    mView.refresh(models);
                }

                @Override
                public void onBindDataQueryFailed(int errorCode, String message) {
                    mView.showToast("获取关联账号信息失败");
                }
            });
        }
    }

    /**
     * Cancel reports a visitor-specific code when the current login is a visitor, and the
     * user-bind cancel code otherwise; only the visitor branch also shows a toast.
     */
    @Override
    public void onAcquireCancel() {
        final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        Analytics.track(BeanFactory.createClick("165.57.0.1.2533"));
        if(Constants.isVisitor(currentChannelId)){
            mView.showToast(ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
            mView.onAcquireUserResult(MiGameCode.CODE_VISITOR_BIND_LOGIN_CANCEL,null,ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        }else{
            mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_CANCEL, null, ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        }
    }


    @Override
    public void onAcquireUser(final Activity context, final int channelId, boolean isVisitor) {
        Analytics.track(BeanFactory.createClick("165.57.1.1.2534", channelId));
        final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (Constants.isVisitor(currentChannelId)) {
            UserProxy.getInstance().acquireChannelUser(context, channelId, new UserProxy.OnUserLoginListener() {
                @Override
                public void onUserLoginSuccess(int loginChannelId, int resultCode, int channelResult, MiGameUser user) {
                    // The user is flagged as visitor-acquired before it reaches the view, so later
                    // handling can tell it came from a visitor bind.
                    user.setVisitorAcquire(true);
                    // 游客绑定渠道 发成功回调
                    mView.onAcquireUserResult(MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS, user, "success");
                }

                @Override
                public void onUserLoginCancel(int loginChannelId, int resultCode, int channelResult) {
                    if (channelResult == LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                        mView.showToast(ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    }
                    mView.onAcquireUserResult(MiGameCode.CODE_VISITOR_BIND_LOGIN_CANCEL, null, "cancel");
                }

                @Override
                public void onUserLoginFailed(int loginChannelId, int resultCode, int channelResult) {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(MiGameCode.CODE_VISITOR_BIND_LOGIN_FAILED, null, "failed");
                }
            });
        } else {
            // A non-visitor only collects the channel's login data here; the binding itself
            // happens in fetchLinkedUserData.
            UserProxy.getInstance().getChannelResult(context, channelId, new OnLoginUserCallback() {
                @Override
                public void onLoginUserSuccess(int loginChannelId, int channelResult, JSONObject loginData) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, channelResult, channelId));
                    // Success passes the channel's login data on as the bind extension; the result
                    // reaches the view only through the bind callbacks.
                    fetchLinkedUserData(context, channelId, loginData);
                    Log.e("MiGameSDK", "渠道信息获取成功,正在进行数据关联");
                }

                @Override
                public void onLoginUserCancel(int loginChannelId, int channelResult) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 2, channelResult, channelId));
                    if (channelResult == LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                        mView.showToast(ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    }
                    // On cancel the view receives two results in order: first
                    // CODE_USER_BIND_FAILED with a reason message, then CODE_USER_BIND_CANCEL.
                    if (channelResult == LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                        mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_FAILED, null, ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_FAILED, null, ResourceHelper.getString(context, "migame_login_bind_account_fail"));
                    }
                    // 渠道交互被取消 -> 关联失败
                    mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_CANCEL, null, ResourceHelper.getString(context, "migame_bind_failed"));
                }

                @Override
                public void onLoginUserFailed(int loginChannelId, int channelResult) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, channelResult, channelId));
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                }
            });
        }
    }

    /**
     * 用渠道返回的extension关联账号，结果通过onAcquireUserResult回调
     * @param context  执行 关联操作的 Activtiy
     * @param channelId 执行 关联操作的 渠道
     * @param data       渠道返回的 关联参数信息
     */
    private void fetchLinkedUserData(final Activity context,final int channelId,JSONObject data) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String userName = SharedPreferencesUtil.getInstance().getString("channelUsername");
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appId);
            object.put("userId", userId);
            object.put("userName", "");
            object.put("channelId", channelId);
            object.put("timestamp", StampUtils.timestamp());
            object.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            object.put("extension", data);
            SignUtils.encStr(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserDataManager.getInstance().bindLoginUser(channelId,object, new BindDataListener() {

            @Override
            public void onBindDataSuccess(int errorCode, JSONObject result, String message) {
                mView.showToast(ResourceHelper.getString(context, "migame_bind_success"));
                mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_SUCCESS, null, ResourceHelper.getString(context, "migame_bind_success"));
            }

            @Override
            public void onBindDataFailed(int errorCode, String message) {
                // Error 2002 is reported with the "has bind" message, and its toast is shown only
                // when the server sent a message. Errors 2008, 2009 and 2010 share the
                // refresh-token-expired message, and any other code gets the generic bind failure.
                if (errorCode == 2002) {
                    if (!TextUtils.isEmpty(message)) {
                        mView.showToast(ResourceHelper.getString(context, "migame_has_bind_success"));
                    }
                    mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_FAILED, null, ResourceHelper.getString(context, "migame_has_bind_success"));
                } else if (errorCode == 2009 || errorCode == 2008 || errorCode == 2010) {
                    String messageExpire = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    mView.showToast(messageExpire);
                    mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_FAILED, null, ResourceHelper.getString(context, "migame_refreshtoken_expire"));
                } else {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(MiGameCode.CODE_USER_BIND_FAILED, null, ResourceHelper.getString(context, "migame_bind_failed"));
                }
            }
        });
    }

    /**
     * Returns null for a null or empty map; otherwise a new TreeMap in ascending key order, e.g.
     * keys {5, 1, 3} iterate as 1, 3, 5.
     */
    private Map<Integer, IUser> sortMapByKey(Map<Integer, IUser> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<Integer, IUser> sortedMap = new TreeMap<Integer, IUser>(new Comparator<Integer>() {
            @Override
            public int compare(Integer key1, Integer key2) {
                return key1.compareTo(key2);
            }
        });
        sortedMap.putAll(map);
        return sortedMap;
    }
}
