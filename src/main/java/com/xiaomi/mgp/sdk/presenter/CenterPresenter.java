/*
 * Builds the list of modules shown in the user center and handles clicks on them. loadModuleData
 * reads the saved channel id. For the listed overseas login types and for visitors, it filters the
 * configured center plugins locally. For every other channel, it asks UserDataManager for bind
 * data, takes out the phone binding, may update the stored mobile, and builds the list through
 * createModelData. Each path ends in mView.refresh, but only while mView is non-null. Module
 * clicks go to every registered login listener, and account changes are handed to UserProxy.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.constants.Constants.CenterModuleCode;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.view.ICenterView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大厅Presenter
 */

public class CenterPresenter extends BasePresenter<ICenterView> implements ICenterPresenter {

    /**
     * The view is handed to BasePresenter. The callbacks below read it back as mView and check it
     * for null before each use.
     */
    public CenterPresenter(ICenterView view) {
        super(view);
    }

    /**
     * Records the click event, then starts login again through UserProxy using the SDK-wide
     * context rather than the passed activity.
     */
    @Override
    public void changeAccount(Activity activity) {
        // Analytics埋点（切换账号）
        Analytics.track(BeanFactory.createClick("165.56.0.1.2531"));
        // 切换账号时直接交给UserProxy处理。
        UserProxy.getInstance().loginUser(MiGameSdk.getInstance().getContext());
    }

    @Override
    public void openPluginsModule(Activity activity, CenterModel bean) {
        // Each registered listener is called in list order. If the list is empty, the click has no
        // effect.
        List<IUserListener> userListeners = MiGameSdk.getInstance().getLoginListeners();
        for (IUserListener listener : userListeners) {
            listener.onCenterModuleClicked(activity, bean);
        }
    }

    /**
     * The local path refreshes the view before returning. The server path refreshes it later, from
     * whichever listener callback fires.
     */
    public void loadModuleData() {
        // 需要先判断渠道号
        SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance();
        // -1 stands for no saved channel id.
        final int channelId = preferencesUtil.getInt("channelId", -1);
        // 海外登录类型或游客直接使用配置中的模块
        if (isOverseaLoginType(channelId) || Constants.isVisitor(channelId)) {
            List<CenterModel> data = loadModuleDataFromConfig(channelId);
            if (mView != null) {
                mView.refresh(data);
            }
            return;
        }
        // 需要先查询绑定账号的情况，特别注意的情况是返回的结果中可能没有绑定到普通账号
        UserDataManager.getInstance().queryBindData(true, new BindDataQueryListener() {
            @Override
            public void onBindDataQuerySuccess(int code, JSONObject data, String msg) {
                // A null result means there is no phone entry in the bind list or the data could
                // not be parsed. A non-null result holds the mobile at index 1.
                String[] dataArray = getAccountBindData(data);
                boolean hasAccount = dataArray != null;
                String mobile = "";
                if (hasAccount) {
                    // 这里需要判断一下是否需要更新本地的 mobile 数据
                    mobile = dataArray[1];
                    // The stored mobile is only kept in step when the current sign-in is by phone.
                    if (channelId == Constants.USER_SIGN_IN_PHONE) {
                        SharedPreferencesUtil pre = SharedPreferencesUtil.getInstance();
                        String mobileText = pre.getString("mobile");
                        // Overwrites only when both values are non-empty and differ. For example,
                        // stored "A" and server "B" saves "B". An empty stored value or an empty
                        // server value leaves storage unchanged.
                        if (!TextUtils.equals(mobile, mobileText) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(mobileText)) {
                            pre.saveString("mobile", mobile);
                        }
                    }
                }
                // success=true keeps the bind module and fills it with the binding state and
                // mobile.
                List<CenterModel> modelData = createModelData(hasAccount, mobile, true);
                if (mView != null) {
                    mView.refresh(modelData);
                }
            }

            @Override
            public void onBindDataQueryFailed(int code, String errData) {
                if (mView != null) {
                    mView.showToast(queryErrorTipText(MiGameSdk.getInstance().getContext(), code));
                }
                // success=false drops the bind module entirely, so after a failed query the user
                // only sees the other modules.
                List<CenterModel> noAccountModel = createModelData(false, "", false);
                if (mView != null) {
                    mView.refresh(noAccountModel);
                }
            }
        });
    }

    /**
     * 从保存的模块配置数据中加载出需要的模块信息
     *
     * @return 需要显示在uc中的模块数据
     */
    private List<CenterModel> loadModuleDataFromConfig(int channelId) {
        ArrayList<CenterModel> result = new ArrayList<CenterModel>();
        // 获取sdk参数中设置的模块plugins
        List<Integer> centerPlugins = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        // Set whenever exactly one login type is configured; the code does not check which type it
        // is.
        boolean onlyTelLoginType = false;
        List<String> loginList = MiGameSdk.getInstance().getLoginTypes();
        if (loginList.size() == 1) {
            onlyTelLoginType = true;
        }

        for (Integer moduleId : centerPlugins) {
            // The bind module is skipped when there is a single login type or the user signed in
            // by phone.
            if ((moduleId == CenterModuleCode.CENTER_MODULE_BIND && (onlyTelLoginType || channelId == Constants.USER_SIGN_IN_PHONE))) {
                continue;
            }
            // The modify module is kept only for USER_PLATFORM. For example, a USER_GOOGLE user
            // with plugins [BIND, MODIFY] and two login types gets only BIND.
            if (moduleId == CenterModuleCode.CENTER_MODULE_MODIFY && channelId != Constants.USER_PLATFORM) {
                continue;
            }
            result.add(new CenterModel(moduleId));
        }
        return result;
    }

    /**
     * Keeps the configured plugin order. The bind module is replaced by a CenterModel carrying
     * hasData and mobile when success is true, and is omitted otherwise.
     */
    private List<CenterModel> createModelData(boolean hasData, String mobile, boolean success) {
        List<CenterModel> result = new ArrayList<>();
        List<Integer> plugins = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        for (Integer moduleId : plugins) {
            if (moduleId == CenterModuleCode.CENTER_MODULE_BIND) {
                if (success) {
                    CenterModel model = new CenterModel(hasData, mobile);
                    result.add(model);
                }
            } else {
                result.add(new CenterModel(moduleId));
            }
        }
        return result;
    }

    /**
     * Returns the first bindlist entry whose channelId is USER_SIGN_IN_PHONE as [channel id as
     * text, mobile], with optString giving an empty mobile when the field is absent. A null data
     * object, a missing bindlist or a missing channelId throws, is caught and printed, and yields
     * null.
     */
    private String[] getAccountBindData(JSONObject data) {
        try {
            JSONArray bindArray = data.getJSONArray("bindlist");
            for (int i = 0; i < bindArray.length(); i++) {
                JSONObject itemObj = bindArray.getJSONObject(i);
                int channelId = itemObj.getInt("channelId");
                String bindMobile = itemObj.optString("mobile");
                if (channelId == Constants.USER_SIGN_IN_PHONE) {
                    return new String[] {"" + channelId, bindMobile};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The default text appends the code, so 1234 gives the failure prefix followed by "1234". Code
     * 2002 and codes 2008 to 2010 are replaced by resource strings.
     */
    public static String queryErrorTipText(Context ctx, int code) {
        String result = "获取关联账号信息失败:" + code;
        if (code == 2002) {
            result = ResourceHelper.getString(ctx, "migame_has_bind_success");
        } else if (code == 2009 || code == 2008 || code == 2010) {
            // 服务器端返回token过期
            result = ResourceHelper.getString(ctx, "migame_refreshtoken_expire");
        }
        return result;
    }

    /**
     * 海外版的登录类型是否是这些
     */
    private boolean isOverseaLoginType(int channelId) {
        // Exactly these four channel ids take the config-only path in loadModuleData.
        return channelId == Constants.USER_GOOGLE || channelId == Constants.USER_FACEBOOK
                || channelId == Constants.USER_PLATFORM || channelId == Constants.USER_SIGN_IN_CUSTOM;
    }

}
