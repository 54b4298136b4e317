/*
 * Runs one-tap phone login through the QuickLogin library, shown as a dialog-style authorization
 * page. init must run first, because it creates the QuickLogin instance that login, the click
 * handlers and the callbacks all share through mQuickLogin. login applies the UI config,
 * prefetches the mobile number and, when that succeeds, starts onePass. Each token callback, the
 * prefetch error and each custom button reports to MobileAgent as a success, failure or cancel,
 * tracking analytics beans along the way.
 */
package com.peldadex.sdk.module.login.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.utils.MeasureUtils;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NEOauthMobile implements IPluginMobile {

    /**
     * Stays null until init runs; login and every listener below dereference it.
     */
    private QuickLogin mQuickLogin;

    @Override
    public void init(Context context, SetupConfig config) {
        // Reads the app id from config; if this never runs, login throws a NullPointerException.
        mQuickLogin = QuickLogin.getInstance(context, config.getOauthAppId());
    }


    @Override
    public void login(Context context) {
        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException.
        final Activity activity = (Activity) context;

        // The UI config, with its custom views and click handlers, is set before the prefetch and
        // onePass calls that follow.
        mQuickLogin.setUnifyUiConfig(getDialogUiConfig(activity));
        //预取号
        mQuickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String accessCode) {
                // Only whether the token is null is logged, never its value.
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberSuccess -->s=" + (YDToken == null ? "null" : "***"));
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberSuccess -->s1=" + accessCode);

                //获取手机号返回成功：loginStatus = 0
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", AConstants.S_SUCCESS,"",MobileAgent.LOGIN_MOBILE,LoginType.neteasyAuth));
                // A successful prefetch is tracked as an S_SUCCESS login bean for neteasyAuth,
                // then as a view bean, before onePass is requested.
                Analytics.track(BeanFactory.createView("165.65.0.1.4400"));
                //预取号成功之后，调取onePass一键登录
                mQuickLogin.onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenSuccess(String YDToken, String accessCode) {
                        Log.e("MiGameSDK", "QuickLogin onePass -->YDToken=" + (YDToken == null ? "null" : "***"));
                        Log.e("MiGameSDK", "QuickLogin onePass -->accessCode=" + (accessCode == null ? "null" : "***"));
                        //已成功拿到运营商 token 与AccessCode

                        JSONObject jsonObject = new JSONObject();
                        // Builds the payload for MobileAgent: loginType neteasy, the token and
                        // access code from onePass, and mobile, verifyCode and areaCode as empty
                        // strings.
                        try {
                            jsonObject.put("loginType", "neteasy");
                            jsonObject.put("token", YDToken);
                            jsonObject.put("accessToken", accessCode);
                            jsonObject.put("mobile", "");
                            jsonObject.put("verifyCode", "");
                            jsonObject.put("areaCode", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The QuickLogin activity is closed before MobileAgent hears of the
                        // success.
                        mQuickLogin.quitActivity();
                        MobileAgent.getInstance().onMobileAuthSuccess(LoginType.neteasyAuth,jsonObject,"neteasy success");
                    }

                    @Override
                    public void onGetTokenError(String YDToken, final String msg) {
                        // Token errors report a failure with the library message prefixed, so a
                        // msg of timeout becomes error:timeout; unlike the prefetch error, no
                        // analytics bean is tracked here.
                        Log.e("MiGameSDK", "QuickLogin onePass -->YDToken=" + YDToken);
                        Log.e("MiGameSDK", "QuickLogin onePass -->msg=" + msg);
                        //拿取运营商token(YDToken)串失败
                        MobileAgent.getInstance().onMobileAuthFailed(LoginType.neteasyAuth,"error:"+msg,"neteasy auth failed");
                    }

                    @Override
                    public void onCancelGetToken() {
                        // When the user cancels the one-pass page, it is reported as a cancel, not
                        // a failure.
                        Log.e("MiGameSDK", "QuickLogin onCancelGetToken ");
                        //取消一键登录认证
                        MobileAgent.getInstance().onMobileAuthCancel(LoginType.neteasyAuth,"neteasy cancel");
                    }
                });
            }

            @Override
            public void onGetMobileNumberError(final String YDToken, final String msg) {
                // A failed prefetch tracks the same login bean as success but with S_FAIL, then
                // reports failure; onePass is never attempted.
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberError -->s=" + YDToken);
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberError -->s1=" + msg);
                //获取手机号返回失败：loginStatus = 1
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", AConstants.S_FAIL,"",MobileAgent.LOGIN_MOBILE,LoginType.neteasyAuth));
                MobileAgent.getInstance().onMobileAuthFailed(LoginType.neteasyAuth,"error:"+msg,"neteasy auth failed");
            }

            @Override
            public boolean onExtendMsg(JSONObject extendMsg) {
                // Extension fields are only logged; the return value comes from the listener's
                // default implementation.
                Log.d("MiGameSDK", "获取的扩展字段内容为:" + extendMsg.toString());
                return super.onExtendMsg(extendMsg);
            }
        });
    }

    @Override
    public void quit(Context context) {
        // quit only logs; it does not close the QuickLogin activity.
        Log.d("MiGameSDK", "NEOauthMobile call quit");
    }


    /**
     * 弹窗授权页信息设置
     */
    private UnifyUiConfig getDialogUiConfig(final Activity activity) {

        // The close button's image is found by drawable name, its background is transparent, and
        // it is made square using mp_view_dimen_100 for both sides.
        ImageButton btn_close = new ImageButton(activity);
        btn_close.setImageResource(ResouceUtils.getDrawable(activity, "mp_icon_page_close"));
        btn_close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btn_close.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.mp_view_dimen_100), activity.getResources().getDimensionPixelOffset(R.dimen.mp_view_dimen_100));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.BELOW);
        btn_close.setLayoutParams(closeParams);

        // Inflating with a null parent drops the root's own layout attributes, which is why
        // otherLoginParams is set on it below.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(ResouceUtils.getLayoutId(activity, "mp_layout_extra_two"), null);

        // Views are looked up by id name at runtime; if the layout lacks either id, findViewById
        // returns null and setOnClickListener throws.
        Button btnSignOther = (Button) relativeLayout.findViewById(ResouceUtils.getViewId(activity, "btn_sign_other_left"));
        btnSignOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button passes the tap to Tracker, tracks a click bean, closes the
                // QuickLogin activity and reports a cancel.
                Tracker.onClick(v);
                Analytics.track(BeanFactory.createClick("165.65.0.1.4408"));
                //退出当前 Activity
                mQuickLogin.quitActivity();
                MobileAgent.getInstance().onMobileAuthCancel(LoginType.neteasyAuth,"neteasy cancel");
            }
        });

        TextView btnSignOtherTwo = (TextView) relativeLayout.findViewById(ResouceUtils.getViewId(activity,"btn_sign_other"));
        btnSignOtherTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));
                //退出当前 Activity
                mQuickLogin.quitActivity();
                // Unlike the left button, this one reports a failure (neteasy failed default), not
                // a cancel.
                MobileAgent.getInstance().onMobileAuthFailed(LoginType.neteasyAuth,"neteasy failed default","neteasy failed");
            }
        });

        // The extra block's size of 240 by 36 and its top margin of 210 are given in dp through
        // MeasureUtils.dip2px, and it is centered horizontally.
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(MeasureUtils.dip2px(activity, 240), MeasureUtils.dip2px(activity, 36));
        otherLoginParams.setMargins(0, MeasureUtils.dip2px(activity, 210), 0, 0);
        otherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(otherLoginParams);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText("手机号码登录");
        // A bare number passed to setTextSize is in sp, so the title is 17 sp.
        tvTitle.setTextSize(17);
        //加粗
        tvTitle.getPaint().setFakeBoldText(true);
        // 0xe6000000 is ARGB black with alpha 0xe6 (230 of 255), about 90 percent opaque.
        tvTitle.setTextColor(0xe6000000);

        // 居中
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title spans the full width with a 16 dp top margin; centering comes from the text
        // gravity set above.
        titleParams.setMargins(0,MeasureUtils.dip2px(activity, 16),0,0);
        closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        tvTitle.setLayoutParams(titleParams);

        Drawable bgDrawable = activity.getResources().getDrawable(ResouceUtils.getDrawable(activity,"mp_shape_radius"));
        // The navigation bar and logo are hidden and sized 1, and the number, slogan and login
        // button are placed by top Y offsets of 64, 110 and 143. The slogan color 0x4D000000 has
        // alpha 77 of 255, about 30 percent. The privacy checkbox starts unchecked, and button and
        // checkbox images are given by resource name. Three custom views are added under the ids
        // rl_sign_phone_other, tv_title and close_btn. Only close_btn gets a library listener; the
        // two buttons inside the extra layout keep their own OnClickListeners. build uses the
        // application context, not the Activity.
        return new UnifyUiConfig.Builder()
                // 设置授权页背景图
                .setBackgroundImageDrawable(bgDrawable)
                /*** 设置导航栏信息***/
                // 设置导航栏高度
                .setNavigationHeight(1)
                .setHideNavigation(true)
                // 设置导航栏标题文本颜色
                .setNavigationTitleColor(Color.BLACK)
                /*** 设置logo信息***/
                // 设置logo高度
                .setLogoHeight(1)
                // 设置logo宽度
                .setLogoWidth(1)
                // 设置隐藏logo
                .setHideLogo(true)
                /*** 设置号码栏信息***/
                // 设置号码栏字体大小
                .setMaskNumberSize(27)
                // 设置号码栏字体颜色
                .setMaskNumberColor(Color.BLACK)
                // 设置号码栏Y轴偏移量
                .setMaskNumberTopYOffset(64)
                /*** 设置slogan信息***/
                // 设置slogan字体大小
                .setSloganSize(11)
                // 设置slogan字体颜色
                .setSloganColor(0x4D000000)
                // 设置slogan Y轴偏移量
                .setSloganTopYOffset(110)
                /*** 设置登录按钮信息***/
                // 设置登录按钮文字
                .setLoginBtnText("本机号码一键登录")
                // 设置登录按钮文字颜色
                .setLoginBtnTextColor(Color.WHITE)
                // 设置登录按钮文字大小
                .setLoginBtnTextSize(17)
                // 设置登录按钮宽度
                .setLoginBtnWidth(310)
                // 设置登录按钮高度
                .setLoginBtnHeight(52)
                // 设置登录按钮Y轴偏移量
                .setLoginBtnTopYOffset(143)
                // 设置登录按钮背景
                .setLoginBtnBackgroundRes("mp_btn_shape_blue")
                /*** 设置隐私栏信息***/
                // 设置隐私前部文本信息
                .setPrivacyTextStart("我同意")
                // 设置隐私前部文本颜色
                .setPrivacyTextColor(Color.GRAY)
                // 设置隐私前部文本大小
                .setPrivacySize(11)
                // 设置隐私后部文本信息
                .setPrivacyTextEnd("")
                // 设置隐私文本居中
                .setPrivacyTextGravityCenter(true)
                // 设置隐私栏Y轴偏移量
                .setPrivacyBottomYOffset(23)
                // 设置隐私协议文字颜色
                .setPrivacyProtocolColor(Color.rgb(0x33,0xb4,0xff))
                // 设置隐私复选功能默认是否选中
                .setPrivacyState(false)
                // 设置选中图片名称
                .setCheckedImageName("checkbox_on")
                // 设置未选中图片名称
                .setUnCheckedImageName("checkbox_off")
                // 设置隐私复选框垂直居中
                .setCheckBoxGravity(Gravity.CENTER_VERTICAL)
                /*** 弹窗授权页设置***/
                .setDialogMode(true, 346, 300, 0, 0, false)
                // 添加自定义view
                .addCustomView(relativeLayout, "rl_sign_phone_other", 0, null)
                .addCustomView(tvTitle, "tv_title", 0, null)
                // 关闭按钮
                .addCustomView(btn_close, "close_btn", 0, new LoginUiHelper.CustomViewListener() {
                    @Override
                    public void onClick(Context context, View view) {
                        // The close button reports a cancel with the message neteasy close, while
                        // the other-login text button reports a failure.
                        Analytics.track(BeanFactory.createClick("165.65.0.1.4407"));
                        //退出当前 Activity
                        mQuickLogin.quitActivity();
                        MobileAgent.getInstance().onMobileAuthCancel(LoginType.neteasyAuth,"neteasy close");
                    }
                })

                .build(activity.getApplicationContext());
    }


}
