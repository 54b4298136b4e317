/*
 * Decides whether a user must pass real-name verification before login or payment, using a
 * strategy fetched from the server into mConfigs. initConfig fetches and parses that strategy on a
 * thread pool; until it succeeds, verification reports success by default. A verification call
 * posts the user's appid, userId and token on the pool, then handles the result code on the main
 * thread: it approves the user, shows the auth dialog, or denies. Approval and denial funnel into
 * onUserDataApproved and onUserDataDenied, which fire the stored callback and may start the
 * minor-report and heartbeat services. mCallback and the weak Activity are shared and replaced by
 * each verification that needs a request.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.AuthDialog;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HbAlCallback;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description：接收实名相关管理
 */
public class RealnameProxy {

    /**
     * Held weakly so a pending request does not keep the Activity alive; if it has been collected,
     * startRealnameProcess logs and returns.
     */
    private WeakReference<Activity> mWeakReferenceContext;
    /**
     * Stored only when a verification request is actually sent; a newer request replaces it, so
     * results always go to the latest caller.
     */
    private OnRealnameCallback mCallback;

    /**
     * Null until initConfig's background fetch parses a response; written on a pool thread and
     * read on the main thread.
     */
    private RealnameConfigs mConfigs = null;

    /**
     * Becomes true when onUserDataApproved sees a non-adult user.
     */
    private boolean minorReportEnable = false;

    private static volatile RealnameProxy mInstance;

    /**
     * Each construction registers one more HbAlCallback on the application of the SDK context;
     * getInstance creates only one.
     */
    public RealnameProxy() {
        HbAlCallback callback = new HbAlCallback();
        MiGameSdk.getInstance().getContext().getApplication().registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static RealnameProxy getInstance() {
        if(mInstance == null){
            synchronized (RealnameProxy.class){
                if(mInstance == null){
                    mInstance = new RealnameProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化配置信息内容
     */
    public void initConfig(){
        // Built on the calling thread and captured by the runnable; only appid is sent.
        JSONObject params = new JSONObject();
        try {
            params.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String fetchResult = HttpSender.httpSyncPost(UrlPath.getInstance().fetchRealnameStratgy(), params);
                Log.e("MiGameSDK","RealnameProxy fetch result ->" + fetchResult);
                // An empty or unparsable response leaves mConfigs as it was, null on first use.
                if(TextUtils.isEmpty(fetchResult)){
                    return;
                }

                JSONObject data = null;
                try {
                    data = new JSONObject(fetchResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(data == null){
                    return;
                }

                mConfigs = new RealnameConfigs(data);
                Log.e("MiGameSDK","RealnameProxy init mConfigs ->" + mConfigs.toString());
                // Persists the bizId and the heartbeat flag as 1 or 0 so other code can read them
                // from preferences.
                SharedPreferencesUtil.getInstance().saveString("realname_bizId",mConfigs.getBizId());
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus",mConfigs.isHeartbeatEnable() == true ? 1 : 0);
            }
        });
    }

    /**
     * 判断当前在线时间是否需要发uploaddata
     * */

    public boolean isMinorReportEnable(){
        return minorReportEnable;
    }

    /**
     * 判断当前在线时间是否需要发online
     */
    public boolean isHeartbeatEnable(){
        // Heartbeat needs the config flag plus at least one mandatory check; for example,
        // heartbeat on, login not mandatory and pay mandatory gives true. Before the config loads
        // this is false.
        if(mConfigs == null) return false;

        return (mConfigs.isHeartbeatEnable() && (mConfigs.isLoginCheckMust() || mConfigs.isPayCheckMust()));
    }

    /**
     *  验证当前登录用户是否实名
     */
    public void verifyUserRealname(final Activity activity, final int customerOpCode, final MiGameUser user, final OnRealnameCallback callback){
        verifyUserRealnameNew(activity,customerOpCode,user,callback);
    }

    public interface OnConfigsCallback{
        void onConfigCompleted(boolean valid);
    }

    /**
     * 请求实名制的配置信息
     */
    public void requestConfigs(int customerOpCode, OnConfigsCallback callback){
        // Only reports whether the config has already loaded; it never triggers a fetch.
        if(mConfigs == null){
            if(callback != null){
                callback.onConfigCompleted(false);
            }
            return;
        }

        if(callback != null){
            callback.onConfigCompleted(true);
        }
    }


    private void verifyUserRealnameNew(final Activity activity, final int customerOpCode, final MiGameUser user, OnRealnameCallback callback) {
        Log.e("MiGameSDK", "RealnameProxy call verifyUserRealnameNew");
        // Without a config the check passes, so a failed or slow strategy fetch never blocks the
        // player.
        if(mConfigs == null){
            Log.e("MiGameSDK", "verifyUserRealnameNew configs data is null callback success default");
            callback.onRealnameSuccess();
            return;
        }

        boolean isNeedVerify = false;
        // Any code other than CHECK_P_LOGIN is treated as a pay check, here and in every later
        // branch.
        if(customerOpCode == RealnameConfigs.CHECK_P_LOGIN){
            isNeedVerify = mConfigs.isLoginCheckEnable();
        }else {
           isNeedVerify = mConfigs.isPayCheckEnable();
        }

        if(!isNeedVerify){
            callback.onRealnameSuccess();
            return;
        }

        // Stored before the task is submitted so parseVerifyData can reach them once the request
        // finishes.
        mCallback = callback;
        mWeakReferenceContext = new WeakReference<>(activity);
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("appid", user.getAppId());
                    params.put("userId", user.getUserId());
                    params.put("token", user.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Blocking post; it runs on the pool thread, so the caller's thread is not held.
                RequestResult requestResult = HttpSender.synHttpPost(UrlPath.getInstance().verifyRealnameUrl(),params);
                Log.e("MiGameSDK", "synHttpPost result->" + requestResult.toString());

                parseVerifyData(customerOpCode,user,requestResult);
            }
        });
    }


    private void parseVerifyData(final int customerOpCode,final MiGameUser user, final RequestResult result){
        // Results are handled on the main thread because they may show dialogs and call back into
        // game code.
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(result == null){
                    if(mCallback != null)
                        mCallback.onRealnameFailed( false);
                    return;
                }

                // Code 1 carries verified data: test users pass outright; others have regStatus
                // and pi saved, and adulthood is age >= 18, so an age of 17, or a missing age read
                // as 0, counts as a minor. Code 5504 approves as adult, and any code not handled
                // here is a denial.
                if(result.getmApiCode() == 1){
                    JSONObject respJson = result.getmResponseJson();
                    boolean testUser = respJson.optBoolean("isTestUser");
                    if(testUser){
                        if(mCallback != null)
                            mCallback.onRealnameSuccess();
                    }else {
                        int age = respJson.optInt("age");
                        //保存实名制数据
                        int regStatus = respJson.optInt("regStatus");
                        String pi = respJson.optString("pi");
                        UserDataManager.getInstance().saveRealnameData("",regStatus,pi);

                        boolean adult = age >= 18 ? true : false;
                        onUserDataApproved(customerOpCode,adult);
                    }
                }

                else if(result.getmApiCode() == 5501){
                    //用户数据未认证
                    Analytics.track(BeanFactory.createExpose("165.73.0.1.12509"));
                    // Codes 5501 and 5503 both start the process, passing type 0 or 1 to the
                    // AuthDialog.
                    startRealnameProcess(mWeakReferenceContext.get(),user,0,customerOpCode);
                }

                else if(result.getmApiCode() == 5503){
                    //用户数据校验中
                    Analytics.track(BeanFactory.createExpose("165.72.0.1.12508"));
                    startRealnameProcess(mWeakReferenceContext.get(),user,1,customerOpCode);
                }

                else if(result.getmApiCode() == 5504){
                    //用户数据已核实
                    onUserDataApproved(customerOpCode,true);
                }

                else{
                    //用户数据校验失败
                    onUserDataDenied(customerOpCode);
                }
            }
        });
    }

    private void startRealnameProcess(Context context,MiGameUser user,int type, int customerOpCode){
        // Returns without calling mCallback, so the caller hears nothing in this case.
        if(context == null || user == null){
            Log.e("MiGameSDK", "context or user can not be null within realname process");
            return;
        }

        boolean isShow = false;
        // With the dialog disabled, the user is denied, and the must flags in onUserDataDenied
        // then decide the outcome.
        if(customerOpCode == RealnameConfigs.CHECK_P_LOGIN){
            isShow = mConfigs.isLoginCheckDialogEnable();
        }else {
            isShow = mConfigs.isPayCheckDialogEnable();
        }

        if(!isShow){
            onUserDataDenied(customerOpCode);
           return;
        }

        //有法律泣未同意，就调用告知弹窗
        if(CnConfigsManager.getInstance().isRealnameNeeded()){
            // When CnConfigsManager reports real-name is needed, the user must first accept the
            // notice; accepting shows the dialog, declining counts as a denial.
            SDKApplyUtils.applyRealnameAuth(context, new OnApplyRealnameCallback() {
                @Override
                public void onApplyRealnameAccepted() {
                    showRealnameDialog(context,user,type,customerOpCode);
                }

                @Override
                public void onApplyRealnameDeclined() {
                    onUserDataDenied(customerOpCode);
                }
            });
        }

        else{
            showRealnameDialog(context,user,type,customerOpCode);
        }
    }

    private void showRealnameDialog(Context context,MiGameUser user,int type, final int customerOpCode){

        //实名校验弹窗
        Analytics.track(BeanFactory.createView("165.37.0.1.2460"));
        // Closing the dialog and failing it both count as a denial; success passes the adult
        // status the dialog reports.
        new AuthDialog(context,type,user, new AuthDialog.OnAuthListener() {
            @Override
            public void onAuthClose() {
                onUserDataDenied(customerOpCode);
            }

            @Override
            public void onAuthSuccess(boolean adultStatus) {
                onUserDataApproved(customerOpCode,adultStatus);
            }

            @Override
            public void onAuthFailed() {
                onUserDataDenied(customerOpCode);
            }
        }).show();
    }

    /**
     * Without a config this always reports success, even after a denial path led here.
     */
    private void onUserDataApproved(int customerOpCode, boolean adultStatus){
        if(mConfigs == null){
            Log.e("MiGameSDK", "onUserDataApproved configs data is null callback success default");
            mCallback.onRealnameSuccess();
            return;
        }
        //未成年用户需要开启在线时长统计
        minorReportEnable = !adultStatus;

        // Heartbeat depends on the must flag for this operation; for example, a login check with
        // heartbeat enabled and loginMust true starts HeartbeatService, while a pay check with
        // payMust false does not.
        boolean heartbeatEnable = false;
        if(customerOpCode == RealnameConfigs.CHECK_P_LOGIN){
            heartbeatEnable = (mConfigs.isHeartbeatEnable() && mConfigs.isLoginCheckMust());
        }else {
            heartbeatEnable = (mConfigs.isHeartbeatEnable() && mConfigs.isPayCheckMust());
        }

        // The caller is notified before either service is updated.
        if(mCallback != null){
            mCallback.onRealnameSuccess();
        }

        if(minorReportEnable){
            Log.e("MiGameSDK", "开启未成年人在线长统计");
            MinorReportService.get().updateStatus();
        }

        if(heartbeatEnable){
            Log.e("MiGameSDK", "开启用户在线时长数据上报");
            HeartbeatService.get().updateStatus();
        }
    }

    private void onUserDataDenied(int customerOpCode){

        if(mConfigs == null){
            Log.e("MiGameSDK", "onUserDataDenied configs data is null callback success default");
            mCallback.onRealnameFailed(false);
            return;
        }

        // When the check is not mandatory, a denial becomes an adult approval, so the caller still
        // gets success and no minor report starts; for example, a pay check with payMust false
        // succeeds.
        boolean isMust = false;
        if(customerOpCode == RealnameConfigs.CHECK_P_LOGIN){
            isMust = mConfigs.isLoginCheckMust();
        }else {
            isMust = mConfigs.isPayCheckMust();
        }

        if(!isMust){
            onUserDataApproved(customerOpCode,true);
        }else {
            if(mCallback != null){
                mCallback.onRealnameFailed(false);
            }
        }
    }

}
