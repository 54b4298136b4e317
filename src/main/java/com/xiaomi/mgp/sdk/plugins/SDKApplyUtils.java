/*
 * Shows non-cancelable consent dialogs for privacy, real-name verification and guardian consent
 * for minors. Each call reports an expose event through Analytics, and each handled button reports
 * a click event. The real-name and minor dialogs take their title and content from
 * CnConfigsManager dialog tips by key, and use built-in text when the key is absent. Declining the
 * first real-name or minor dialog opens a retry dialog, and only a decline there reaches the
 * callback's declined method. Privacy choices and real-name acceptance are stored through
 * SharedPreferencesUtil, and every button branch does nothing when the callback is null.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.dialog.ApplyBean;
import com.xiaomi.mgp.sdk.plugins.dialog.ApplyDialog;
import com.xiaomi.mgp.sdk.plugins.dialog.OnApplyClickListener;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import org.json.JSONObject;

public class SDKApplyUtils {

    /**
     * Request codes handed to ApplyBean.Builder when the data for a dialog is built.
     */
    public static final int privacy_request = 2001;
    public static final int realname_auth = 2002;
    public static final int minor_guardian = 2003;

    //申请隐私协议
    public static ApplyDialog applyPrivacy(Context context, final OnApplyPrivacyCallback callback){
        // The expose event is reported on every call, before the dialog is built or shown.
        Analytics.track(BeanFactory.createExpose("165.74.0.1.16400"));

        // Privacy text is fixed here, while the other dialogs read remote tips first; the extra
        // text is the policy label, and its click is handled below as code 0.
        ApplyBean bean = new ApplyBean.Builder(privacy_request)
                .setTitle("用户隐私")
                .setContent("我们非常重试保护您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的服务之前，请您务必审慎阅读、充分理解我们的服务隐私政策")
                .setExtra("《游戏服务隐私政策》")
                .setDeniedBtn("拒绝")
                .setAcceptedBtn("同意")
                .build();

        // The dialog is returned after show(), so the caller holds the live dialog.
        return new ApplyDialog.Builder(context)
                .enableExtraClick(true)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {
                    // Codes handled here: 0 opens the policy details, 1 accepts and 2 declines;
                    // any other code is ignored.
                    @Override
                    public void onClick(View view, int code) {
                        if (code == 0) {
                            if (callback != null) {
                                callback.onApplyBrowsePrivacyDetails();

                                Analytics.track(BeanFactory.createClick("165.74.0.1.16406"));

                            }
                        }

                        // privacy_accept_state is written as true after onApplyPrivacyAccepted
                        // runs, so code inside that callback that reads the flag still sees the
                        // previous value.
                        if (code == 1) {
                            if (callback != null) {
                                callback.onApplyPrivacyAccepted();

                                SharedPreferencesUtil.getInstance().saveBoolean("privacy_accept_state",true);

                                Analytics.track(BeanFactory.createClick("165.74.0.1.16407"));

                            }
                        }

                        // Declining writes false instead of leaving the old value, so an earlier
                        // acceptance is overwritten.
                        if (code == 2) {

                            if (callback != null) {

                                callback.onApplyPrivacyDeclined();

                                SharedPreferencesUtil.getInstance().saveBoolean("privacy_accept_state",false);
                                Analytics.track(BeanFactory.createClick("165.74.0.1.16408"));

                            }
                        }
                    }
                })
                .show();
    }

    //申请实名认证
    public static ApplyDialog applyRealnameAuth(Context context, final OnApplyRealnameCallback callback){
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16402"));

        ApplyBean bean = null;

        // A missing rn_verifyTip entry leaves bean null and selects the default text below. An
        // entry that lacks title or content is still used, because optString returns an empty
        // string for an absent field, which gives an empty title or body.
        JSONObject realname_tips = CnConfigsManager.getInstance().getDialogTips().get("rn_verifyTip");
        if (realname_tips != null) {
            String title = realname_tips.optString("title");
            String content = realname_tips.optString("content");
            bean = new ApplyBean.Builder(realname_auth)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("拒绝使用")
                    .setAcceptedBtn("同意")
                    .build();

        }

        if (bean == null) {
            bean = getApplyRealnameBeanDef();
        }

        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {
                    // Button numbering here differs from the privacy dialog: 0 accepts and 1
                    // declines.
                    @Override
                    public void onClick(View view, int position) {
                        if (position == 0) {
                            if (callback != null) {
                                callback.onApplyRealnameAccepted();

                                Analytics.track(BeanFactory.createClick("165.37.0.1.16409"));

                                SharedPreferencesUtil.getInstance().saveBoolean("realname_notify_state",false); //用户实名认证完成后，要将实名认证标志设为false

                            }
                        }

                        // A first decline does not reach the callback; it opens the retry dialog,
                        // whose own buttons decide the outcome, so the user answers at most twice.
                        if (position == 1) {
                            if (callback != null) {
                                tryApplyRealnameAgain(context,callback); // 拒绝使用，再次实名
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16410"));
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Second real-name prompt, called only from the decline branch of applyRealnameAuth; its text
     * comes from rn_declineTip or getryApplyRealnameBeanDef, and here the decline button ends the
     * flow.
     */
    private static ApplyDialog tryApplyRealnameAgain(Context context, final OnApplyRealnameCallback callback){
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16403"));

        ApplyBean bean = null;

        JSONObject realname_tips = CnConfigsManager.getInstance().getDialogTips().get("rn_declineTip");
        if (realname_tips != null) {
            String title = realname_tips.optString("title");
            String content = realname_tips.optString("content");
            bean = new ApplyBean.Builder(realname_auth)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("退出应用")
                    .setAcceptedBtn("同意")
                    .build();

        }

        if (bean == null) {
            bean = getryApplyRealnameBeanDef();
        }

        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Accepting here repeats the first dialog's accept path, including
                        // clearing realname_notify_state, but tracks a different click id.
                        if (position == 0) {
                            if (callback != null) {
                                callback.onApplyRealnameAccepted();

                                Analytics.track(BeanFactory.createClick("165.37.0.1.16412"));

                                SharedPreferencesUtil.getInstance().saveBoolean("realname_notify_state",false); //用户实名认证完成后，要将实名认证标志设为false
                            }
                        }

                        // This is the only call to onApplyRealnameDeclined in this class, so the
                        // caller hears of a refusal only after two declines.
                        if (position == 1) {
                            if (callback != null) {
                                callback.onApplyRealnameDeclined();

                                Analytics.track(BeanFactory.createClick("165.37.0.1.16411"));
                            }
                        }
                    }
                })
                .show();
    }

    //申请未成年条款

    public static ApplyDialog applyMinorGuardian(Context context, final OnApplyMinorCallback callback){
        Analytics.track(BeanFactory.createExpose("165.1.0.1.16404"));
        //监护人条款
        ApplyBean bean = null;

        // Same lookup and fallback as the real-name dialog, keyed by minor_verifyTip; empty fields
        // in an entry that is present are not replaced by the defaults.
        JSONObject minor_tips = CnConfigsManager.getInstance().getDialogTips().get("minor_verifyTip");
        if (minor_tips != null) {
            String title = minor_tips.optString("title");
            String content = minor_tips.optString("content");
            bean = new ApplyBean.Builder(minor_guardian)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("不同意")
                    .setAcceptedBtn("同意")
                    .build();
        }

        if (bean == null) {
            bean = getApplyMinorBeanDef();
        }

        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Guardian acceptance notifies the callback without writing any
                        // SharedPreferencesUtil flag, unlike privacy and real-name acceptance.
                        if (position == 0) {
                            if (callback != null) {
                                callback.onApplyMinorAccepted();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16413"));
                            }
                        }

                        // As with real-name, a first decline opens tryApplyMinorAgain instead of
                        // calling onApplyMinorDeclined.
                        if (position == 1) {
                            if (callback != null) {
                                tryApplyMinorAgain(context,callback);
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16414"));

                            }
                        }
                    }
                })
                .show();
    }
    /**
     * Retry guardian prompt, called from the decline branch of applyMinorGuardian; its text comes
     * from minor_declineTip or getRetryApplyMinorBeanDef.
     */
    private static ApplyDialog tryApplyMinorAgain(Context context, final OnApplyMinorCallback callback){
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16405"));
        //监护人条款
        ApplyBean bean = null;

        JSONObject minor_tips = CnConfigsManager.getInstance().getDialogTips().get("minor_declineTip");
        if (minor_tips != null) {
            String title = minor_tips.optString("title");
            String content = minor_tips.optString("content");
            bean = new ApplyBean.Builder(minor_guardian)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("重新实名")
                    .setAcceptedBtn("同意")
                    .build();
        }

        if (bean == null) {
            bean = getRetryApplyMinorBeanDef();
        }

        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (position == 0) {
                            if (callback != null) {
                                callback.onApplyMinorAccepted();

                                Analytics.track(BeanFactory.createClick("165.37.0.1.16415"));
                            }
                        }

                        // A second decline is the only place onApplyMinorDeclined is called in
                        // this class.
                        if (position == 1) {
                            if (callback != null) {
                                callback.onApplyMinorDeclined();

                                Analytics.track(BeanFactory.createClick("165.37.0.1.16416"));

                            }
                        }
                    }
                })
                .show();
    }

    //一些默认内容
    private static ApplyBean getApplyRealnameBeanDef() {
        //实名制条款
        return new ApplyBean.Builder(realname_auth)
                .setTitle("实名认证说明")
                .setContent("根据国家相关规定，我们会采集您的的姓名和身份证，如果使用身份证照片和手机号来进行实名，我们还会记录你的证件照片和手机号，去小米金融中宣部网络防沉迷后台，进行身份校验。为了落实防沉迷的规定，我们也会记录您的游戏包名和游戏时长，去中宣部网络防沉迷后台上报游戏时长，来进行相应的防沉迷管控。")
                .setDeniedBtn("[拒绝]")
                .setAcceptedBtn("[接受]")
                .build();
    }

    /**
     * Fallback text for the retry real-name dialog when rn_declineTip is absent; its bracketed
     * button labels differ from the labels used with configured tips.
     */
    private static ApplyBean getryApplyRealnameBeanDef() {
        //实名制条款
        return new ApplyBean.Builder(realname_auth)
                .setTitle("温馨提示")
                .setContent("根据国家规定，游戏用户必须实名制,请您同意实名认证说明，否则将退出应用。")
                .setDeniedBtn("[退出应用]")
                .setAcceptedBtn("[现在认证]")
                .build();
    }

    /**
     * Fallback for the first guardian dialog when minor_verifyTip is absent.
     */
    private static ApplyBean getApplyMinorBeanDef() {
        //监护人条款
        return new ApplyBean.Builder(realname_auth)
                .setTitle("儿童特别说明")
                .setContent("您是不满十四周岁的儿童,在您提交个人信息、使用小米游戏服务之前,需要取得您的监护人的同意和指导。您点击同意本说明,表示您已获得您的监护人的许可，且您的监护人也同意。")
                .setDeniedBtn("[不同意]")
                .setAcceptedBtn("[同意]")
                .build();
    }

    /**
     * Fallback for the retry guardian dialog when minor_declineTip is absent.
     */
    private static ApplyBean getRetryApplyMinorBeanDef() {
        //监护人退出再次申请条款
        return new ApplyBean.Builder(realname_auth)
                .setTitle("温馨提示")
                .setContent("根据相关规定，不满14周岁以下的儿童，需要取得监护人的同意，否则不能继续使用我们的服务。")
                .setDeniedBtn("[重新实名]")
                .setAcceptedBtn("[同意]")
                .build();
    }
}
