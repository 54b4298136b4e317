/*
 * Connects a Cocos JavaScript game to native Android services. It keeps the Application and
 * AppActivity passed to InitApplication and Init, starts the AppLog analytics SDK, and reports
 * login, register, purchase and ad events. It also drives one rewarded-video ad and a bottom
 * banner. Results go back to script by evaluating window.videoResult, window.loginAccountResult or
 * window.interstitialResult on the GL thread. Nearly every method dereferences mActivity or mApp,
 * so both setters must run first. Login calls InitAD, which builds the ad objects, and ShowAd,
 * ShowBanner and HideBanner use those objects without a null check.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.bytedance.applog.picker.Picker;
import com.bytedance.hume.readapk.HumeSDK;
import com.peldadex.sdk.platform.PeldaDexPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolarGame {


    /**
     * Set by InitApplication and read by InitJuLiang and GetChannelID, so it must be assigned
     * before either runs.
     */
    public static  Application mApp;
    public static FrameLayout mBannerContainer;
    /**
     * Used to post work to the UI and GL threads, to create the ad views and to start intents.
     */
    public static AppActivity mActivity;
    /**
     * 设置当前Activity实例
     *
     * @param activity Cocos创建的AppActivity
     */
    public static void Init(AppActivity activity) {
        mActivity = activity;
    }

    public static  void InitApplication(Application app){
        mApp = app;
    }
    /**
     * Starts AppLog using the channel from GetChannelID, so mApp must already be set. Encryption
     * and compression are switched on globally before init, auto-start begins collection at once,
     * and H5 collection is off.
     */
    public static void InitJuLiang(){
        String aid = "YOUR_APPLOG_APP_ID";
        InitConfig config = new InitConfig(aid, GetChannelID());
        config.setUriConfig(0);
        config.setAbEnable(true);
        config.setPicker(new Picker(mApp, config));
        config.setAutoTrackEnabled(true);
        config.setH5CollectEnable(false);
        AppLog.setEncryptAndCompress(true);
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(mApp, config);
    }
    /**
     * Falls back to "_default_" when HumeSDK returns null or an empty string, so callers always
     * get a non-empty channel.
     */
    public static String  GetChannelID(){
        String channel = HumeSDK.getChannel(mApp.getApplicationContext());
        if(channel == null || channel.isEmpty()){
            channel = "_default_";
        }
        Log.d("POLAR_GAME:","分包渠道ID: "+channel);
        return  channel;
    }
    /**
     * Turns JSON text into nested maps. Arrays become maps keyed by index strings, objects keep
     * their keys, and every leaf is stored as a string. For example [5,{"a":true}] gives
     * {"0":"5","1":{"a":"true"}}. Text that starts with neither bracket yields an empty map, and a
     * parse error yields null.
     */
    public static Map<String, Object> jsonToMap(String str) {
        str = str.trim();
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        Map<String, Object> map = new HashMap<>();
        try {
            if (str.startsWith("[")) {
                jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object o = jsonArray.get(i);
                    if (o instanceof JSONArray || o instanceof JSONObject) {
                        // Each nested value is serialized again and parsed by a recursive call, so
                        // every level of depth costs one more parse.
                        map.put(i + "", jsonToMap(o.toString().trim()));
                    } else {
                        map.put(i + "", jsonArray.getString(i));
                    }
                }
            } else if (str.startsWith("{")) {
                jsonObject = new JSONObject(str);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object o = jsonObject.get(key);
                    if (o instanceof JSONArray || o instanceof JSONObject) {
                        map.put(key, jsonToMap(o.toString().trim()));
                    } else {
                        map.put(key, o.toString().trim());
                    }
                }
            } else {
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // Drops any partly filled map, so on a parse failure the caller gets null rather than
            // incomplete data.
            map = null;
        }
        return map;
    }
    /**
     * 当程序由后台切换到前台时触发
     */
    public static void onResume() {
        AppLog.onResume(mActivity);
    }

    /**
     * 当程序由前台切换到后台时触发
     */
    public static void onPause() {
        AppLog.onPause(mActivity);
    }
    /**
     * RequestMiLogin starts the platform login only when this flag and hasRequestedGameServer are
     * both true, and only hasRequestedGameServer is assigned here.
     */
    public static boolean miSDKHasInited = false;
    public static boolean hasRequestedGameServer = false;
    /**
     * When Config.NEED_NAME_AUTH is false, script is told "1" straight away. Otherwise
     * PeldaDexPlatform login starts only if both guard flags are true, and nothing happens if they
     * are not.
     */
    public static void RequestMiLogin(){
        if(Config.NEED_NAME_AUTH==false)//非提审阶段，直接完成登录
        {
            CallLoginJS("1");
            return;
        }
        if (hasRequestedGameServer && miSDKHasInited)
            PeldaDexPlatform.getInstance().login(mActivity);//请求登录
    }
    public static  void RequestGameServer(){
        if (mActivity != null) {
            mActivity.RequestPermissions();
        }

        // The flag is set before RequestMiLogin is called so that its guard can pass on this call.
        hasRequestedGameServer = true;//请求游戏服务器
       RequestMiLogin();

    }
    /**
     * 函数 登录 在android中实现并上报事件
     *
     * @param method     注册方式
     * @param isCallBack 是否回调
     */
    public static void Login(String method, String isCallBack) {
        if (isCallBack.equals("1")) {
        }

        // The AppLog device ID becomes the user unique ID, so reported events are keyed to the
        // device.
        AppLog.setUserUniqueID(AppLog.getDid());

        // The method is always reported as "Auto", whatever value the method parameter holds.
        GameReportHelper.onEventLogin("Auto", true);
        // Ad objects exist only after this call, so ShowAd or banner calls made before Login have
        // nothing to act on.
        InitAD();
    }

    /**
     * 函数 注册 在android中实现并上报事件
     */
    public static void Register() {

        String method = "Auto";

        GameReportHelper.onEventRegister(method, true);
        Log.e("POLAR_GAME:", "========注册事件上报======");

    }


    /**
     * 函数 支付 在android中实现
     */
    public static void ReportPay() {
        /*
         * 所有参数都是必传参数
         */
        GameReportHelper.onEventPurchase(
                "gift", //商品类别，如礼包，英雄。必传参数
                "flower", //商品本身的名称。必传参数
                "008", //商品 ID。必传参数
                1, //单位商品的价格，例如0.99或12.5就是价格。必传参数
                "wechat", //支付渠道, 如微信支付、支付宝支付, 银联支付。必传参数
                "¥", //货币种类，人民币、美元,必须为相应的货币符号。传参 ¥或者$。必传参数
                true,//支付状态，可为true/false。必传参数
                1);
        // The purchase reported above uses fixed values (price 1, currency ¥, status true) and no
        // data from the caller.
        Log.e("POLAR_GAME:", "===============================支付事件上报======================");

    }


    /**
     * 函数 自定义事件 在android中实现
     *
     * @param eventId      事件名
     * @param propertyJson 参数json数据
     */
    public static void OnEvent(String eventId, String propertyJson) {
        if (propertyJson.equals("")) {
        }
    }

    /**
     * Returns whether the group-join intent could be started; see joinQQGroup.
     */
    public static boolean AddQQGroup()
    {
        Log.d("POLAR_GAME:","请求一键添加QQ群");
        String keyStr = "YOUR_QQ_GROUP_KEY";
        return joinQQGroup(keyStr);
    }
    /**
     * Appends the key to an already URL-encoded query. When no installed app handles the
     * mqqopensdkapi scheme, startActivity throws, and the catch turns that into false.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            Log.d("POLAR_GAME:","添加QQ群成功");
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.d("POLAR_GAME:","添加QQ群报错: "+e.getMessage());
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
    private static String mParam;
    /**
     * Hands window.videoResult(code) to the GL thread, where the JavaScript engine runs. The code
     * sits inside single quotes, so tParam must not contain one. Codes used here are 1001, 101,
     * 2001 to 2004, 201, error, 0 or 1, and ecpm|price.
     */
    private static void CallJS(final String tParam)
    {
        mParam = tParam;
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.videoResult('"+tParam+"')" );
            }
        });
    }
    /**
     * Same GL-thread hand-off as CallJS, sending the login result to window.loginAccountResult.
     */
    public static void CallLoginJS(final String tParam)
    {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.loginAccountResult('"+tParam+"')" );
            }
        });
    }

    private static String  mInsParam;
    /**
     * Same hand-off as CallJS for interstitial results, except the runnable reads the field
     * mInsParam when it runs rather than the captured argument.
     */
    private  static void CallInsterstitialJS(final String insParam){
        mInsParam = insParam;
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.interstitialResult('"+mInsParam+"')" );
            }
        });
    }
    /**
     * An empty eventParam sends the event with no properties; otherwise eventParam must be a JSON
     * object. For ad_show and ad_btn_click, its "id" becomes mCurADID, which tags later
     * rewarded-video reports. ad_btn_click also reports a button click at once. A missing id
     * throws after onEventV3, so the event is sent but mCurADID stays unchanged.
     */
    public static  void OnHuoShanEvent(String eventName , String eventParam){
        if(eventParam.equals("")){
            AppLog.onEventV3(eventName);
        }
        else{
            try {
                JSONObject params = new JSONObject(eventParam);
                AppLog.onEventV3(eventName, params);

                if ( eventName.equals("ad_show")) {
                    mCurADID = params.getString("id");
                }
                else if (eventName.equals("ad_btn_click")) {
                    mCurADID = params.getString("id");
                    WhalerGameHelper.adButtonClick("rewardVideo", "rewardItem", mCurADID, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Set by LoadAd. When true, the next load completion shows the video at once and then clears
     * the flag.
     */
    private static boolean mPlayOnLoaded;
    private static  String mCurADID = "";//最近触发的广告ID

    /**
     * 初始化信息
     * @param level 玩家等级
     * @param value 玩家属性
     */
    public static  void InitInfo(int level,int  value){
        WhalerGameHelper.gameInitInfo(level, "gold", value, null);
    }
    /**
     * Builds both ad objects on the UI thread because they create and attach views. Each call
     * makes new ad objects and adds another banner container to the activity.
     */
    public static  void InitAD(){
        Log.d("POLAR_GAME:","初始化广告变量");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                InitRewardVideo();
                InitBanner();
            }
        });
    }


    /**
     * GetVideoByID routes this id to the single rewarded ad, and every other id reaches the same
     * object.
     */
    private static final String UNITY_VIDEO_ID = "1";

    private static ATRewardVideoAd mRewardVideoAd;
    /**
     * Reset to 0 in onRewardedVideoAdClosed after it is reported, so each show starts unrewarded.
     */
    private static int mAdCompleted;//本次广告是否已获得奖励: 0,未获得; 1,已获得


    /**
     * Creates the only rewarded-video ad, links its listener to script codes and analytics, and
     * starts a first load without autoplay.
     */
    public static  void InitRewardVideo(){

        mRewardVideoAd = new ATRewardVideoAd(mActivity, "YOUR_REWARD_VIDEO_PLACEMENT_ID");
        ATRewardVideoListener rewardVideoAdListener = new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {//广告加载完成，如需要则开始播放广告
                // The autoplay request is used up on the first load completion whether or not the
                // ad is ready, so a not-ready ad is not tried again.
                if(mPlayOnLoaded){
                    if(mRewardVideoAd.isAdReady()){
                        mRewardVideoAd.show(mActivity);
                    }
                    mPlayOnLoaded = false;
                }
            }
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // Script learns of a load failure as "1001"; no reload is scheduled here.
                CallJS("1001");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                CallJS("101");
                // The eCPM tiers add up rather than exclude each other. A value of 160 sends
                // "2003", "2001" and "2002" in that order, while 90 sends only "2002".
                double adPrice = atAdInfo.getEcpm();
                if (adPrice >= 200)
                    CallJS("2004");
                if (adPrice >= 150)
                    CallJS("2003");
                if (adPrice >= 100)
                    CallJS("2001");
                if (adPrice >= 80)
                    CallJS("2002");

                String mPlacementtype = "rewardVideo";
                String mPlacementname = "rewardItem";
                // Tags the show with the id recorded by the latest ad_show or ad_btn_click event.
                String mPlacementtag = mCurADID;

                WhalerGameHelper.adShow(mPlacementtype, mPlacementname, mPlacementtag, null);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.d("POLAR_GAME:","广告结束播放");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {

                String placementType = "rewardVideo";
                String placementName = "rewardItem";
                String placementTag = mCurADID;
                String adResult = "fail";

                WhalerGameHelper.adShowEnd(placementType, placementName, placementTag, adResult, null);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // Script receives "1" if onReward fired before the close and "0" otherwise, then
                // the price as "ecpm|value". The flag is reset before the reload, so the next show
                // starts at 0.
                CallJS("" + mAdCompleted);
                double adPrice = atAdInfo.getEcpm();
                CallJS("ecpm|" + adPrice);
                String adResult = mAdCompleted == 1 ? "success" : "skip";
                mAdCompleted = 0;

                String mPlacementtype = "rewardVideo";
                String mPlacementname = "rewardItem";
                String mPlacementtag = mCurADID;
                WhalerGameHelper.adShowEnd(mPlacementtype, mPlacementname, mPlacementtag, adResult, null);
                // Reloads at once without autoplay so the next ShowAd is likely to find a ready
                // ad. LoadAd resolves every placement id to mRewardVideoAd.
                LoadAd(atAdInfo.getTopOnPlacementId(),false);

            }
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                CallJS("201");
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                mAdCompleted = 1;
            }
        };
        mRewardVideoAd.setAdListener(rewardVideoAdListener);
        LoadAd("YOUR_REWARD_VIDEO_PLACEMENT_ID",false);
    }


    public static  void InitInterstitial(){}

    public static void ShowExit(){

    }
    public static void ShowInterstitial(String id){}
    public static void TrackingEvent(String functionNmae){}
    /**
     * Shows the ad at once if it is ready. Otherwise it sends "error" to script and loads with
     * autoplay, so the video appears when loading finishes unless onRewardedVideoAdFailed reports
     * "1001" instead.
     */
    public static void ShowAd(String id){
        ATRewardVideoAd currAd = GetVideoByID(id);
        if(currAd.isAdReady()){
            mPlayOnLoaded = false;
            currAd.show(mActivity);
        } else {
            CallJS("error");
            LoadAd(id,true);
        }
    }
    /**
     * 函数 加载广告（视频）
     */
    private static void LoadAd(String id,Boolean show) {
        // The flag is set before load() so that a load finishing quickly still sees the requested
        // autoplay value.
        ATRewardVideoAd currAd = GetVideoByPlacementID(id);
        mPlayOnLoaded = show;
        currAd.load();

    }

    /**
     * Both branches return mRewardVideoAd, which stays null until InitRewardVideo has run.
     */
    private static ATRewardVideoAd GetVideoByID(String id) {
        ATRewardVideoAd currAd = null;
        switch (id) {
            case UNITY_VIDEO_ID:
                currAd = mRewardVideoAd;
                break;
            default:
                currAd = mRewardVideoAd;
                break;
        }
        return currAd;
    }
    private static ATRewardVideoAd GetVideoByPlacementID(String placementID) {
        return mRewardVideoAd;
    }

    private static ATInterstitial GetInsADByID(String id) {
        return null;
    }

    private static ATInterstitial GetInsADByPlacementID(String placementID) {
       return null;
    }

    private static ATBannerView mBanner;
    private static Boolean mBannerLoaded = false;
    /**
     * Set after a banner show, click or failure, and it stays true from then on. While it is true,
     * each HideBanner requests a fresh banner.
     */
    private static Boolean mIsBannerNeedLoad = false;
    /**
     * Must run on the UI thread. It adds a full-width container at the bottom of the content and a
     * banner sized to the screen width at a 4:1 ratio, so a 1080-pixel-wide screen gives 1080 by
     * 270. The banner starts loading at once but stays invisible until ShowBanner.
     */
    public static void InitBanner(){
        mBannerContainer = new FrameLayout(mActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        mActivity.addContentView(mBannerContainer, layoutParams);
        mBannerContainer.setVisibility(View.VISIBLE);
        mBanner = new ATBannerView(mActivity);
        mBanner.setPlacementId("YOUR_BANNER_PLACEMENT_ID");
        int bannderWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        mBanner.setLayoutParams(new FrameLayout.LayoutParams(bannderWidth, (int) (bannderWidth/4.0f)));
        mBannerContainer.addView(mBanner);
        mBanner.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                mBannerLoaded = true;
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e("POLAR_GAME:", "onBannerFailed:" + adError.getFullErrorInfo());
                mIsBannerNeedLoad = true;
            }

            @Override
            public void onBannerClicked(ATAdInfo   entity) {
                // A click reloads the banner now and also marks it for another reload on the next
                // HideBanner.
                mIsBannerNeedLoad = true;
                if (mBanner != null) {
                    mBanner.loadAd();
                }
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                mIsBannerNeedLoad = true;
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                //刷新广告位
                if (mBanner != null) {
                    // A closed banner is reloaded at once, so the slot is filled again.
                    mBanner.loadAd();
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            /*
            自动刷新回调
             */
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e("POLAR_GAME:", "onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
            }
        });
        mBanner.loadAd();
        mBanner.setVisibility(View.INVISIBLE);
    }
    /**
     * The visibility change is posted to the UI thread, since Android views may only be changed
     * there.
     */
    public  static  void ShowBanner(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBanner.setVisibility(View.VISIBLE);
            }
        });
    }
    public static void HideBanner(){
        // The reload is requested from the calling thread before the hide is posted to the UI
        // thread.
        if(mIsBannerNeedLoad){
            mBanner.loadAd();
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBanner.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The null check makes this a no-op until InitBanner has created the banner.
     */
    public static void RefreshBanner(){
        if (mBanner != null) {
            mBanner.loadAd();
        }
    }


}
