/*
 * Shows the minors-protection prompts (payment refusals and play-time or sleep-time warnings) and
 * sends their button results either to the real-name management page or to a follow-up step:
 * reporting a failed payment, closing the prompt, or exiting the game. Every prompt fills a Bundle
 * with an icon resource, title, message and button text. Payment prompts always go through
 * ActionTransfor to ProtectionActivity. Time prompts go through showProtectionDialog, which uses
 * an in-process PhoneDialog when the app is in the background and ProtectionActivity otherwise.
 * The shared singleton's mDialog field tracks only the background dialog, so one prompt replaces
 * the last.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.plugins.protection.model.TimeLimitsModel;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonViewD;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.dialog.PhoneDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtectionManager {
    /**
     * Action of the local broadcast sent by sendProtectionBroadcast; receivers must register for
     * this exact string through LocalBroadcastManager.
     */
    public static final String ACTION_PROTECTION_REALNAME = "ACTION_PROTECTION_REALNAME";
    /**
     * Dialog shown by the background path of showProtectionDialog; dismissDialog closes it and
     * resets it to null, so at most one is tracked at a time.
     */
    private AlertDialog mDialog;
    /**
     * volatile makes other threads see a fully built instance once the reference is published by
     * getInstance.
     */
    private static volatile ProtectionManager mInstance;

    public static ProtectionManager getInstance() {
        // The null check is repeated inside the synchronized block, so two threads that both see
        // null still build only one instance.
        if (null == mInstance) {
            synchronized (ProtectionManager.class) {
                if (null == mInstance) {
                    mInstance = new ProtectionManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Payment refusal for the youngest age band. The message has no amount and the icon differs
     * from the teenager prompts. The callback's ACTION_FORWARD result opens the real-name page.
     * Any other result reports CODE_PAY_FAILED to the SDK, so the pending payment always ends as
     * failed unless the user goes to real-name management.
     */
    public void startMinorPayAlarm(final Activity ctx) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_kid");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", false);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent", "支付失败");
        bundle.putString("descContent", "小朋友，等你到8周岁才能消费哦");
        bundle.putString("btnTitle", "返回游戏");
        ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {
                    @Override
                    public void onAction(Activity act, DataAction data) {
                        if (data.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
                            openMinorsRealnameManagement(act);
                        } else {
                            Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
                            MiGameSdk.getInstance().onPayCompleted(MiGameCode.CODE_PAY_FAILED, -1, null);
                        }
                    }
                });
    }

    /**
     * Refuses a single payment that exceeds the per-order cap, using the same button handling as
     * startMinorPayAlarm.
     */
    public void startMinorOrderAmountAlarm(final Activity ctx, int payAmount, int age) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_teenager");
        // payAmount is treated as hundredths of a yuan. For example, 5000 gives "50" and 150 gives
        // "1.5". Dividing by 100 always terminates, so BigDecimal.divide without a scale cannot
        // throw.
        String yuanStr = new BigDecimal(payAmount).divide(new BigDecimal(100)).toString();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", false);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent", "支付失败");
        // Ages of 16 and up get the under-18 wording. Anything lower, including 0 or negative
        // ages, gets the under-16 wording.
        if(age >= 16){
            bundle.putString("descContent", "亲爱的玩家,您还未满18周岁根据国家规定每笔消费不能超过" + yuanStr + "元哦");
        }else{
            bundle.putString("descContent", "亲爱的玩家,您还未满16周岁根据国家规定每笔消费不能超过" + yuanStr + "元哦");
        }
        bundle.putString("btnTitle", "返回游戏");
        ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {
                    @Override
                    public void onAction(Activity act, DataAction data) {
                        if (data.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
                            openMinorsRealnameManagement(act);
                        } else {
                            Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
                            MiGameSdk.getInstance().onPayCompleted(MiGameCode.CODE_PAY_FAILED, -1, null);
                        }
                    }
                });
    }

    /**
     * Monthly-limit refusal. Unlike the other payment prompts it sets isPayLimit to true and
     * passes the raw accumulated and limit values as cur and max for the view to show, while the
     * text shows only the limit in yuan.
     */
    public void startMinorPayLimitAlarm(final Activity ctx, int accumulatePay, int payLimit, int age) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_teenager");
        // With payLimit 20000 the message reads "200" yuan. accumulatePay is not converted.
        String yuanStr = new BigDecimal(payLimit).divide(new BigDecimal(100)).toString();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", true);
        bundle.putInt("cur", accumulatePay);
        bundle.putInt("max", payLimit);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent", "支付失败");
        if(age >= 16){
            bundle.putString("descContent", "您还未满18周岁，根据国家规定每月消费不能超过" + yuanStr + "元哦");
        }else{
            bundle.putString("descContent", "您还未满16周岁，根据国家规定每月消费不能超过" + yuanStr + "元哦");
        }
        bundle.putString("btnTitle", "返回游戏");
        ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {
                    @Override
                    public void onAction(Activity act, DataAction data) {
                        if (data.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
                            openMinorsRealnameManagement(act);
                        } else {
                            Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
                            MiGameSdk.getInstance().onPayCompleted(MiGameCode.CODE_PAY_FAILED, -1, null);
                        }
                    }
                });
    }


    /**
     * Parses the server's time-limit JSON and picks a prompt from the fatigue status. Statuses 2
     * and 4 are warnings that let play go on. Statuses 3 and 5 are forced stops that also stop
     * MinorReportService. Any other status does nothing.
     */
    public void refreshProtectionInfo(String data) {
        try {
            JSONObject object = new JSONObject(data);
            TimeLimitsModel model = new TimeLimitsModel(object);
            int type = model.getFatigueRemindStatus();
            switch (type) {
                // Status 1 only logs; no prompt is shown.
                case 1:
                    Log.d("MiGameSDK", "service is running to update user");
                    break;
                case 2:
                    startSleeptimeAlarm(MiGameSdk.getInstance().getContext(), model);
                    Analytics.track(BeanFactory.createExpose("165.47.0.1.2452", 2));
                    break;
                // After a forced sleep-time prompt the heartbeat reporting is stopped, since the
                // game is expected to end.
                case 3:
                    startSleeptime(MiGameSdk.getInstance().getContext(), model);
                    Analytics.track(BeanFactory.createExpose("165.48.0.1.2453", 3));
                    MinorReportService.get().stop();
                    break;
                case 4:
                    startNotimeAlarm(MiGameSdk.getInstance().getContext(), model);
                    Analytics.track(BeanFactory.createExpose("165.47.0.1.2452", 4));
                    break;
                case 5:
                    startNotime(MiGameSdk.getInstance().getContext(), model);
                    Analytics.track(BeanFactory.createExpose("165.48.0.1.2453", 5));
                    MinorReportService.get().stop();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-forced sleep-time warning. Forward opens real-name management, and the other button just
     * closes the prompt so play continues.
     */
    public void startSleeptimeAlarm(final Activity ctx, TimeLimitsModel model) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_alarm_sleeptime");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", false);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent","夜深了，请合理安排游戏时间");
        bundle.putString("descContent",model.getFatigueRemindMsg());
        bundle.putString("btnTitle", "确定");
        showProtectionDialog(ctx, bundle, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The listener reads the button's outcome from the view tag. In the activity path,
                // showProtectionDialog puts the ActionResult there on a fresh View.
                ActionTransfor.ActionResult result = (ActionTransfor.ActionResult) v.getTag();
                if (result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2538"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "健康策略睡觉时间倒计时[还有五分钟]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2537"));
                }
            }
        });
    }

    /**
     * Forced sleep-time prompt: forward opens real-name management, and the other button closes
     * the prompt and then exits the game through quitApp.
     */
    public void startSleeptime(final Activity ctx, TimeLimitsModel model) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_sleeptime");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", false);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent", "好好休息，才能健康成长哦");
        bundle.putString("descContent",model.getFatigueRemindMsg());
        bundle.putString("btnTitle", "休息一下");
        showProtectionDialog(ctx, bundle, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ActionTransfor.ActionResult result = (ActionTransfor.ActionResult) v.getTag();
                if (result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2540"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "健康策略睡觉时间了[退出]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2539"));
                    quitApp(ctx);
                }
            }
        });
    }

    /**
     * Non-forced remaining-play-time warning, with the same button handling as startSleeptimeAlarm
     * but a different icon, title and log text.
     */
    public void startNotimeAlarm(final Activity ctx, TimeLimitsModel model) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_alarm_notime");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", false);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent", "累了吧，请合理安排游戏时间");
        bundle.putString("descContent",model.getFatigueRemindMsg());
        bundle.putString("btnTitle", "确定");
        showProtectionDialog(ctx, bundle, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ActionTransfor.ActionResult result = (ActionTransfor.ActionResult) v.getTag();
                if (result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2538"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "游戏剩余时间倒计时[还有五分钟]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2537"));
                }
            }
        });
    }

    /**
     * Forced out-of-play-time prompt, handled like startSleeptime: the non-forward button closes
     * the prompt and exits the game.
     */
    public void startNotime(final Activity ctx, TimeLimitsModel model) {
        int iconRes = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_notime");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit", false);
        bundle.putInt("iconRes", iconRes);
        bundle.putString("resultContent","请您休息一下，注意保护眼睛哦" );
        bundle.putString("descContent",model.getFatigueRemindMsg());
        bundle.putString("btnTitle", "休息一下");
        showProtectionDialog(ctx, bundle, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ActionTransfor.ActionResult result = (ActionTransfor.ActionResult) v.getTag();
                if (result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2540"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "游戏剩余时间[退出]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2539"));
                    quitApp(ctx);
                }
            }
        });
    }

    /**
     * Exit is delegated entirely to the SDK's exit flow for the given activity.
     */
    public void quitApp(Activity ctx) {
        MiGameSdk.getInstance().exit(ctx);
    }

    /**
     * Returns without showing anything if DialogUtils rejects the context. Otherwise it replaces
     * any earlier background dialog and shows the new one in the form that suits the app's
     * foreground state.
     */
    private void showProtectionDialog(final Context ctx, Bundle data, boolean force, final View.OnClickListener btnOnclickListener) {
        Log.d("MiGameSDK", "showProtectionDialog is force dialog:" + force);
        if (!DialogUtils.checkContext(ctx)) return;
        // Dismissing first keeps mDialog pointing at only the newest prompt.
        dismissDialog(ctx);
        boolean isBackground = isBackground();
        Log.d("MiGameSDK", "showProtectionDialog is back:" + isBackground);
        // In the background an activity is not started. The content view is bound to a cancelable
        // PhoneDialog and the dialog is stored in mDialog.
        if (isBackground) {
            ProtectionCommonViewD view = new ProtectionCommonViewD(ctx);
            view.bindData(data);
            view.setOnBtnClickListener(btnOnclickListener);
            PhoneDialog dialog = new PhoneDialog(ctx);
            dialog.setCancelable(true);
            view.setDialog(dialog);
            dialog.show();
            dialog.setContentView(view);
            mDialog = dialog;
        } else {
            // In the foreground the context is cast to Activity, and ProtectionActivity's result
            // is turned back into a click on the same listener. Both paths therefore share one
            // button handler.
            ActionTransfor.post_action_request((Activity) ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                    new DataAction(data), new ActionTransforCallback() {
                        @Override
                        public void onAction(Activity activity, DataAction action) {
                            // A null listener means the activity result is only logged.
                            if (btnOnclickListener != null) {
                                // hand the activity's result to the listener through a tagged view
                                View view = new View(ctx);
                                view.setTag(action.result);
                                btnOnclickListener.onClick(view);
                            }
                            Log.e("MiGameSDK", "openRealnameManagement");
                        }
                    });
        }
    }

    /**
     * Does nothing if the context is rejected or no tracked dialog is showing. Any exception
     * during dismissal is printed and swallowed, so callers can invoke this unconditionally.
     */
    private void dismissDialog(Context ctx) {
        try {
            if (!DialogUtils.checkContext(ctx)) return;
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every forward button in this class ends here, in RealnameManager's management page.
     */
    private void openMinorsRealnameManagement(Activity activity) {
        RealnameManager.getInstance().openRealnameManagementPage(activity);
    }

    /**
     * Sent on the application context, so only in-process receivers registered with
     * LocalBroadcastManager get it.
     */
    public void sendProtectionBroadcast() {
        Intent intent = new Intent(ACTION_PROTECTION_REALNAME);
        LocalBroadcastManager.getInstance(MiGameSdk.getInstance().getApplication()).sendBroadcast(intent);
    }

    /**
     * Looks up the running-process entry whose name equals the package name and reports its
     * importance level.
     */
    public static boolean isBackground() {
        Context context = MiGameSdk.getInstance().getApplication();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts as background. Cached, service or visible
                // levels all return false, which selects the activity path in
                // showProtectionDialog.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // With no matching process entry the app is treated as foreground.
        return false;
    }

}
