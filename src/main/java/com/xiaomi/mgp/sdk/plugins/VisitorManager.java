/*
 * Enforces the visitor play-time limit. After a visitor login it fetches the minutes at which to
 * prompt for account linking. It then counts ticks through VisitorCounterService and saves the
 * count in shared preferences under the visitor's user id. When a count matches a configured
 * minute, a dismissible link prompt appears; once the count reaches
 * VisitorCounterService.VISITOR_TOTAL_MINUTES, a forced link-or-quit prompt appears instead.
 * Prompts are raised on the main thread, as a dialog over the remembered activity while the
 * process is in the background and through ProtectionActivity otherwise. The singleton's fields
 * carry state between the login thread, the tick runnable, the prompts and mLinkTipsCallback, and
 * the counter is stopped before every prompt.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.dialog.WrapperDialog;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameConfigs;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTimeoutView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTipsView;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorManager {
    
    private boolean                             isQuit           = false;
    private String                              mVisitorId;
    /**
     * Prompt minutes from the touristBindTip config. The list is empty when the fetch or parse
     * fails. It is null until loginVisitor has run, and then no tip minute can match and onCancel
     * does not restart the tick.
     */
    private ArrayList<Integer>                  mIntervals;
    /**
     * Held weakly so a shown dialog does not keep its activity alive; null until the first
     * background-path dialog is shown.
     */
    private WeakReference<AlertDialog>          dialogWeakReference;
    /**
     * Bound to the main looper so displayLinkEntrance, reached from the tick runnable and from
     * callbacks, can build UI.
     */
    private final Handler                       mHandler         = new Handler(Looper.getMainLooper());
    /**
     * Activity captured at visitor login, held weakly; getConext falls back to the SDK context
     * once it has been collected.
     */
    private WeakReference<Activity>             mContext;
    private static VisitorManager mInstance;

    
    private VisitorManager() {
    }
    
    /**
     * Lazily creates the shared instance; all the state below lives on it, so callers must go
     * through here to see the same fields.
     */
    public static VisitorManager getInstance() {
        if (mInstance == null) {
            mInstance = new VisitorManager();
        }
        return mInstance;
    }
    
    /**
     * 游客绑定账号
     */
    public void linkVisitor(Activity activity, String visitorId, int acquireCode) {
        // Packs the visitor id and an isVisitor flag into the extras handed to UserProxy.linkUser
        // together with acquireCode.
        Bundle kvData = new Bundle();
        kvData.putString("visitorId", visitorId);
        kvData.putBoolean("isVisitor", true);
        UserProxy.getInstance().linkUser(activity, acquireCode, kvData);
    }
    
    /** 
     * 游客登录成功
     */
    public void loginVisitor(final Activity activity, final int wayToLogin, final String userId) {
        // Runs on the SDK thread pool because HttpSender.httpSyncPost waits for the config
        // response.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Starts empty, so a failed or missing config leaves the visitor with no
                // mid-session tips but still with the total-time limit.
                ArrayList<Integer> intervals = new ArrayList<>();
                //check configs for visitor login
                long appId = MiGameSdk.getInstance().getAppId();
                JSONObject params = new JSONObject();
                try {
                    params.put("appid", appId);
                    params.put("sdkVersion", "1.7.6.1");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String data = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), params);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // Each element's tipMinute becomes one prompt point; for example
                        // [{tipMinute:10},{tipMinute:30}] gives intervals [10, 30]. A bad element
                        // ends parsing, keeping the minutes read before it.
                        JSONArray array = jsonObj.optJSONArray("touristBindTip");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cfg = array.getJSONObject(i);
                                intervals.add(cfg.getInt("tipMinute"));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e("MiGameSDK", "data exception!!!");
                    }
                }
                //update userData
                UserDataManager.getInstance().updateUserData(wayToLogin, 0L, null, null, null, userId);
                UserDataManager.getInstance().saveRealnameData("", 3, "");
                //start tick
                mContext = new WeakReference<>(activity);
                mIntervals = intervals;
                startTick();
            }
        });
    }
    
    /**
     * 开始计时
     */
    public void startTick() {
        // Each tick re-reads login state from shared preferences rather than from fields, so a
        // logout or a switch to a non-visitor account stops the counter on the next tick.
        VisitorCounterService.get().startStatusTick(new Runnable() {
            @Override
            public void run() {
                final boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
                final boolean isVisitor = SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false);
                final String userId = SharedPreferencesUtil.getInstance().getString("cpUserId");
                if (!isLogin || !isVisitor || TextUtils.isEmpty(userId)) {
                    Log.e("MiGameSDK", "visitor data or login state error");
                    VisitorCounterService.get().stop();
                    return;
                }
                // The counter is keyed by the visitor's user id, so elapsed time survives restarts
                // and is kept per visitor; a new id starts at 0.
                int count = SharedPreferencesUtil.getInstance().getInt(userId, 0);
                count++;
                boolean isDisplay = false;
                // Example: stored count 9 and intervals [10, 30] give count 10, which matches, so
                // the dismissible tip is shown.
                if (mIntervals != null) {
                    for (Integer t : mIntervals) {
                        if (t == count) {
                            isDisplay = true;
                            break;
                        }
                    }
                }
                Log.e("MiGameSDK", "record visitor time->" + count);
                Log.e("MiGameSDK", "record visitor intervals->" + mIntervals);
                // Below the total, the new count is saved even when a tip is shown.
                // displayLinkEntrance has already stopped the counter, so after a cancel the tick
                // resumes from this count.
                if (count < VisitorCounterService.VISITOR_TOTAL_MINUTES) {
                    if (isDisplay) {
                        displayLinkEntrance(userId, count, false);
                    }
                    RealnameProxy.getInstance().requestConfigs(RealnameConfigs.CHECK_P_LOGIN, new RealnameProxy.OnConfigsCallback() {
                        @Override
                        public void onConfigCompleted(boolean isOpenRealname) {
                            if (isOpenRealname) {
                                HeartbeatService.get().updateStatus();
                            }
                        }
                    });
                    SharedPreferencesUtil.getInstance().saveInt(userId, count);
                    return;
                }
                // At or past the total the count is not saved, so the stored value stays one below
                // the total and every later startTick for this visitor reaches the forced prompt
                // on its first tick.
                displayLinkEntrance(userId, count, true);
            }
        });
    }
    
    /**
     * 展示绑定/退出
     */
    private void displayLinkEntrance(final String visitorId, final int times, final boolean isForceQuit) {
        Log.e("MiGameSDK", "display link visitor:" + isForceQuit);
        // mLinkTipsCallback.onAccept reads isQuit to pick which click event to track, and
        // mVisitorId to link this visitor.
        isQuit = isForceQuit;
        mVisitorId = visitorId;
        // Stopped before any UI so no further ticks fire while a prompt is up; only the forced
        // path also stops the heartbeat.
        VisitorCounterService.get().stop();
        if (isForceQuit) {
            HeartbeatService.get().stop();
        }

        // All dialog and activity work is posted to the main thread because this method runs on
        // whatever thread called it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getConext();
                if (isForceQuit) {
                    Analytics.track(BeanFactory.createExpose("165.51.0.1.2456"));
                    // In the background the prompt is a dialog on the captured activity, and it is
                    // skipped if that activity is finishing or destroyed; in the foreground it
                    // goes through ProtectionActivity via ActionTransfor.
                    if (isBackground()) {
                        if (checkContext(activity)) {
                            // Any earlier prompt dialog is closed first, so dialogWeakReference
                            // tracks only the newest visitor dialog.
                            dismissVisitorDialog();
                            dialogWeakReference = new WeakReference<>(showVisitorTimeoutDialog(activity, mLinkTipsCallback));
                        }
                    } else {
                        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PROTECTION_VISITOR, ProtectionActivity.class,
                                new DataAction(), new ActionTransforCallback() {
                                    @Override
                                    public void onAction(Activity protect_ctx, DataAction data) {
                                        // Any result other than ACTION_FORWARD quits the app;
                                        // forwarding starts account linking for this visitor.
                                        if (data.result != ActionTransfor.ActionResult.ACTION_FORWARD) {
                                            Analytics.track(BeanFactory.createExpose("165.51.0.1.2546"));
                                            ProtectionManager.getInstance().quitApp(protect_ctx);
                                        } else {
                                            Analytics.track(BeanFactory.createExpose("165.51.0.1.2545"));
                                            VisitorManager.getInstance().linkVisitor(protect_ctx, visitorId, Constants.RequestCode.ACQUIRE_USER_REQUEST);
                                        }
                                    }
                                });
                    }
                } else {
                    Analytics.track(BeanFactory.createExpose("165.46.0.1.2451"));
                    if (isBackground()) {
                        if (checkContext(activity)) {
                            dismissVisitorDialog();
                            dialogWeakReference = new WeakReference<>(showVisitorTipsDialog(activity, times, mLinkTipsCallback));
                        }
                    } else {
                        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_USER_VISITOR_VIEW, ProtectionActivity.class,
                                new DataAction(), new ActionTransforCallback() {
                                    @Override
                                    public void onAction(Activity protect_ctx, DataAction data) {
                                        // Declining the tip resumes counting, while forwarding
                                        // starts account linking instead.
                                        if (data.result != ActionTransfor.ActionResult.ACTION_FORWARD) {
                                            Analytics.track(BeanFactory.createClick("165.46.0.1.2536"));
                                            startTick();
                                        } else {
                                            Analytics.track(BeanFactory.createClick("165.46.0.1.2535"));
                                            VisitorManager.getInstance().linkVisitor(protect_ctx, visitorId, Constants.RequestCode.ACQUIRE_USER_REQUEST);
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }
    
    public void stopTick() {
        Log.i("MiGameSDK", "try stop VisitorCounterService");
        if (VisitorCounterService.get().isRunning()) {
            VisitorCounterService.get().stop();
        }
    }
    
    /**
     * Prefers the activity captured at visitor login and falls back to MiGameSdk's context when it
     * was never set or has been collected.
     */
    private Activity getConext() {
        if (mContext != null && mContext.get() != null) {
            return mContext.get();
        }
        return MiGameSdk.getInstance().getContext();
    }
    
    /**
     * The dialog is shown before its content view is set; the view gets the dialog and the
     * callback, and times is passed as the tip minute.
     */
    private AlertDialog showVisitorTipsDialog(Context context, int times, OnLinkTipsCallback callback) {
        final WrapperDialog dialog = new WrapperDialog(context);
        VisitorTipsView tipsView = new VisitorTipsView(context);
        tipsView.setLinkTipsCallback(callback);
        tipsView.setTipsMinute(times);
        tipsView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(tipsView);
        return dialog;
    }
    
    private AlertDialog showVisitorTimeoutDialog(Context context, OnLinkTipsCallback callback) {
        final WrapperDialog dialog = new WrapperDialog(context);
        VisitorTimeoutView timeoutView = new VisitorTimeoutView(context);
        timeoutView.setLinkTipsCallback(callback);
        timeoutView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(timeoutView);
        return dialog;
    }
    
    /**
     * Before the first background dialog, dialogWeakReference is null; the resulting exception is
     * caught and printed, so an early call has no effect.
     */
    public void dismissVisitorDialog() {
        try {
            if (dialogWeakReference.get() != null && dialogWeakReference.get().isShowing()) {
                dialogWeakReference.get().dismiss();
                dialogWeakReference.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared by both dialog views; it reads the isQuit and mVisitorId left by the latest
     * displayLinkEntrance.
     */
    private final OnLinkTipsCallback    mLinkTipsCallback      = new OnLinkTipsCallback() {
        @Override
        public void onAccept(Activity activity) {
            if (isQuit) {
                Analytics.track(BeanFactory.createClick("165.51.0.1.2545"));
            } else {
                Analytics.track(BeanFactory.createClick("165.46.0.1.2535"));
            }
            // Like the ProtectionActivity path, this passes the visitorId the prompt was shown for.
            getInstance().linkVisitor(activity, mVisitorId, Constants.RequestCode.ACQUIRE_USER_REQUEST);
        }
        
        @Override
        public void onReject(Activity activity) {
            Analytics.track(BeanFactory.createClick("165.51.0.1.2546"));
            dismissVisitorDialog();
            MiGameSdk.getInstance().exit(activity);
        }
        
        @Override
        public void onCancel(Activity activity) {
            Analytics.track(BeanFactory.createClick("165.46.0.1.2536"));
            dismissVisitorDialog();
            // Counting resumes only when intervals were loaded, so a cancel before loginVisitor
            // finished does not restart the tick.
            if (activity != null && mIntervals != null) {
                startTick();
            }
        }
    };
    
    public interface OnLinkTipsCallback {
        void onAccept(Activity activity);
        
        void onReject(Activity activity);
        
        void onCancel(Activity activity);
    }
    
    /**
     * Non-Activity contexts always pass; isDestroyed is checked only on API 17 and later, where
     * that method exists.
     */
    private static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds this app's own process by package name and reports background only for
     * IMPORTANCE_BACKGROUND; other importance levels, or no matching process, count as foreground.
     */
    private static boolean isBackground() {
        Context context = MiGameSdk.getInstance().getApplication();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }
}
