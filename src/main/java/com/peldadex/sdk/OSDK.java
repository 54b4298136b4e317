/*
 * Bridges the host PeldaDexSDK and MiGamePlatform. Host-facing methods for login, visitor
 * handling, sharing, product queries and payment take the context from PeldaDexSDK and forward the
 * request to the platform. The platform answers later through the single SDKListener that initSDK
 * registers, which maps each platform result code to a host code and calls back into PeldaDexSDK.
 * The visitor flows go both ways: the platform asks for a visitor account or a link, OSDK runs
 * PeldaDexLoginController, and the resulting token goes first to the platform callback and then to
 * PeldaDexSDK. OSDK keeps no state of its own apart from its singleton; everything else is read
 * from the PeldaDexSDK, XmToken and MiGamePlatform instances.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.task.BindTouristTask;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.XmToken;
import com.peldadex.sdk.utils.tourist.TouristType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter between the host SDK (PeldaDexSDK) and MiGamePlatform: calls are forwarded one way, and
 * platform result codes are translated into PeldaDexSDK result codes through the listener registered
 * in initSDK.
 */
public class OSDK {
    /**
     * Shared instance created lazily; the Pay, Share and User wrappers in this package all reach
     * OSDK through getInstance.
     */
    private static OSDK mInstance;

    /**
     * Holds the class lock while checking and creating, so threads that call this for the first
     * time at the same moment end up with one shared instance.
     */
    public static OSDK getInstance() {
        synchronized (OSDK.class) {
            if (OSDK.mInstance == null) {
                synchronized (OSDK.class) {
                    OSDK.mInstance = new OSDK();
                }
            }
            return OSDK.mInstance;
        }
    }

    public OSDK() {
    }

    /**
     * Asks the platform to log in a visitor only when the host has a tourist type, XmToken returns
     * an instance, and that token is a tourist account; in every other case nothing happens. The
     * tourist type becomes the integer channel, and the user id is sent as a decimal string, e.g.
     * userId 123 is sent as "123".
     */
    public void generateVisitor() {
        Log.i("OSDK", "generateVisitor");
        TouristType touristType = PeldaDexSDK.getInstance().getTouristType();
        XmToken xmToken = XmToken.getInstance();
        if (touristType != null && xmToken != null) {
            if (xmToken.isTouristAccount()) {
                int channel = Integer.valueOf(touristType.getType());
                long userId = xmToken.getUserId();
                Log.i("OSDK", "generateVisitor loginVisitor:" + channel + "===" + userId);
                MiGamePlatform.getInstance().loginVisitor(PeldaDexSDK.getInstance().getContext(), channel, "" + userId);
            }
        }
    }

    public void linkUser(){
        MiGamePlatform.getInstance().linkUser(PeldaDexSDK.getInstance().getContext());
    }

    /**
     * Starts the platform login; the outcome arrives later in onLoginResult of the listener
     * registered by initSDK.
     */
    public void login(){
        MiGamePlatform.getInstance().login(PeldaDexSDK.getInstance().getContext());
    }

    public void logout(){
        // Passes the fixed code 51011 and the text "logout" to the platform; the outcome comes
        // back through onLogoutResult.
        MiGamePlatform.getInstance().logout(51011,"logout");
    }

    /**
     * The caller's channel code is passed to loginChannelUser unchanged.
     */
    public void loginCustom(int type){
        MiGamePlatform.getInstance().loginChannelUser(PeldaDexSDK.getInstance().getContext(), type);
    }

    public void switchLogin(){
        MiGamePlatform.getInstance().loginUser(PeldaDexSDK.getInstance().getContext());
    }

    public void openUserCenter(){
        MiGamePlatform.getInstance().openUserCenter(PeldaDexSDK.getInstance().getContext());
    }

    /**
     * Builds a web-page share from the host parameters; sourceUrl is used as the page address, and
     * the result comes back through onShareResult.
     */
    public void shareLink(ShareParams shareParams){
        MiGameShareParams miGameShareParams = new MiGameShareParams();
        // web page share
        miGameShareParams.setType(10010);
        miGameShareParams.setTitle(shareParams.getTitle());
        miGameShareParams.setContent(shareParams.getContent());
        miGameShareParams.setSourceUrl(shareParams.getSourceUrl());
        MiGamePlatform.getInstance().share(PeldaDexSDK.getInstance().getContext(), miGameShareParams);
    }

    /**
     * Unlike shareLink, the source name and sourceUrl are passed on as the image name and image
     * path.
     */
    public void sharePhoto(ShareParams shareParams){
        MiGameShareParams miGameShareParams = new MiGameShareParams();
        // image share
        miGameShareParams.setType(10020);
        miGameShareParams.setTitle(shareParams.getTitle());
        miGameShareParams.setContent(shareParams.getContent());
        miGameShareParams.setImageName(shareParams.getSourceName());
        miGameShareParams.setImagePath(shareParams.getSourceUrl());
        MiGamePlatform.getInstance().share(PeldaDexSDK.getInstance().getContext(), miGameShareParams);
    }

    /**
     * Queries the given product ids on channel code 1; the answer arrives in
     * onQueryProductsResult.
     */
    public void fetchProducts(List<String> products){
        int MIGAME_CHANNEL_CODE = 1;
        MiGamePlatform.getInstance().queryProducts(MIGAME_CHANNEL_CODE, products);
    }

    /**
     * Converts the price into an integer amount in hundredths, fills a MiGameOrder from the host
     * parameters and hands it to the platform; the outcome comes back through onPayResult.
     */
    public void pay(PayParams payParams){
        // Going through Double.toString keeps the decimal digits of the price. For example, 0.29
        // becomes exactly 0.29, and 0.29 × 100 = 29.00, which gives 29. Multiplying the doubles
        // directly would give 28.999999999999996, which truncates to 28.
        BigDecimal b1 = new BigDecimal(Double.toString(payParams.getPrice()));
        BigDecimal b2 = new BigDecimal(Integer.toString(100));
        // intValue drops any fraction instead of rounding, e.g. 1.999 → 199.9 → 199. If the
        // product exceeds the int range, intValue keeps only its low 32 bits.
        int price = b1.multiply(b2).intValue();

        MiGameOrder order = new MiGameOrder();
        order.setProductId(payParams.getProductId());
        order.setProductName(payParams.getProductName());
        order.setProductDesc(payParams.getProductDesc());
        // Quantity and money are both sent as decimal strings, e.g. buyNum 2 as "2" and price 29
        // as "29".
        order.setQuantity(payParams.getBuyNum() + "");
        order.setMoney(String.valueOf(price));
        order.setCpOrderId(payParams.getOrderID());
        order.setCurrencyType(payParams.getCurrencyType());
        try {
            // The extension must parse as a JSON object. If parsing throws, the exception is only
            // printed and the order is still sent, without a transparent value.
            JSONObject extensionJo = new JSONObject(payParams.getExtension());
            String cpUserInfo = JsonParseUtil.getString(extensionJo, "cp_user_info");
            order.setCpTransparent(cpUserInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MiGamePlatform.getInstance().pay(PeldaDexSDK.getInstance().getContext(), order);
    }


    /**
     * Sets up the platform with one listener that handles every asynchronous result, then
     * registers OSDKExternalCallback as the Wx entry callbacks and an activity callback that
     * passes lifecycle events to MiGameSdk.
     */
    public void initSDK(Activity activity){
        PeldaDexSDK.getInstance().getAppID();
        PeldaDexSDK.getInstance().getAppKey();
        // The quiet tourist login setting from sdkSettings is applied before init is called.
        MiGameSdk.getInstance().setNeedTouristLoginQuietly(PeldaDexSDK.getInstance().sdkSettings.needTouristLoginQuietly);
        MiGamePlatform.getInstance().init(activity, new com.xiaomi.mgp.sdk.SDKListener() {
            @Override
            public void onInitResult(int resultCode, String message) {
                // Maps the init codes to host codes: 51810 gives 1, 51812 gives -121, and 51811 or
                // any other code gives 2.
                switch (resultCode){
                    case 51810:
                        // The platform completes init only after the player agreed to its privacy dialog.
                        PeldaDexSDK.getInstance().onPrivacyAccepted();
                        PeldaDexSDK.getInstance().onResult(1,  "init success");
                        break;
                    case 51811:
                        PeldaDexSDK.getInstance().onResult(2,  "init failed");
                        break;
                    case 51812:
                        PeldaDexSDK.getInstance().onResult(-121, "init privacy failed");
                        break;
                    default:
                        PeldaDexSDK.getInstance().onResult(2,  "init failed");
                        break;
                }
            }

            @Override
            public void onLoginResult(int resultCode, MiGameUser user) {
                // Only 51001, 51002 and 51003 are reported; any other code produces no host
                // callback.
                switch (resultCode){
                    case 51001:
                        // On success, the platform user id and token are packed into one JSON
                        // string. The account is marked as non-tourist before the host login
                        // callback runs, so that callback already sees the new state.
                        String sid = "" + user.getUserId();
                        String userToken = user.getToken();
                        String combineToken = encodeLoginResult(sid, userToken);
                        PeldaDexSDK.getInstance().setSdkIsTouristAccount(false);
                        PeldaDexSDK.getInstance().onLoginResult(combineToken);
                        break;
                    case 51002:
                        PeldaDexSDK.getInstance().onResult(5, "login failed.code:" + resultCode);
                        break;
                    case 51003:
                        PeldaDexSDK.getInstance().onResult(43, "login cancel.code:" + resultCode);
                        break;
                }
            }

            @Override
            public void onLogoutResult(int resultCode, String message) {
                // Reports host code 8 with the platform message, whatever resultCode is.
                PeldaDexSDK.getInstance().onLogout(8, message);
            }

            @Override
            public void onPayResult(int resultCode, int channelCode, String message) {
                // 52001 maps to 10 and 52002 to 11, both carrying the message, where a null
                // message becomes the text "null". 52003 maps to 33, and other codes are not
                // reported.
                switch (resultCode){
                    case 52001:
                        PeldaDexSDK.getInstance().onResult(10, "" + message);
                        break;
                    case 52002:
                        PeldaDexSDK.getInstance().onResult(11, "" + message);
                        break;
                    case 52003:
                        PeldaDexSDK.getInstance().onResult(33, "pay cancel");
                        break;
                }
            }

            @Override
            public void onQueryProductsResult(int resultCode, Map<String, MiGameProduct> map) {
                // Created before the switch so that the failure branch passes an empty map rather
                // than null.
                Map<String, PeldaDexProduct> peldaDexProductMap = new HashMap<>();
                switch (resultCode){
                    case 52011:
                        // Copies each platform product field by field into a PeldaDexProduct
                        // stored under the same key as in the platform map.
                        for (Map.Entry<String, MiGameProduct> entry : map.entrySet()) {
                            PeldaDexProduct peldaDexProduct = new PeldaDexProduct();
                            peldaDexProduct.setProductId(entry.getValue().getProductId());
                            peldaDexProduct.setProductTitle(entry.getValue().getProductTitle());
                            peldaDexProduct.setPriceFormatted(entry.getValue().getPriceFormatted());
                            peldaDexProduct.setPriceAmount(entry.getValue().getPriceAmount());
                            peldaDexProduct.setPriceCurrencyCode(entry.getValue().getPriceCurrencyCode());
                            peldaDexProductMap.put(entry.getKey(), peldaDexProduct);
                        }
                        PeldaDexSDK.getInstance().onFetchProductsResult(1015, peldaDexProductMap);
                        break;
                    // Codes other than the two cases here produce no callback.
                    case 520012:
                        PeldaDexSDK.getInstance().onFetchProductsResult(1016, peldaDexProductMap);
                        break;
                }
            }

            @Override
            public void onShareResult(int resultCode, String message) {
                // Only 58001 is reported as 23; every other code, including unknown ones, is
                // reported as 24.
                if(resultCode == 58001){
                    PeldaDexSDK.getInstance().onShareResult(23, (message));
                }else{
                    PeldaDexSDK.getInstance().onShareResult(24, (message));
                }
            }

            @Override
            public void onGenerateVisitorResult(boolean isRecent, OnVisitorRegisterCallback onVisitorRegisterCallback) {
                Log.e("PeldaDexSDK", "OSDK onGenerateVisitorResult isRecent-->" + isRecent);
                // The platform asks for a visitor account, so the host tourist login runs. Its
                // token is reported to the platform callback when one was supplied, and then to
                // PeldaDexSDK.onAuthResult.
                PeldaDexLoginController.getInstance().touristLogin(PeldaDexSDK.getInstance().getContext(), new TouristLoginTask.OnLoginFinishedListener() {
                    @Override
                    public void onResult(UToken token) {
                        Log.e("PeldaDexSDK", "OSDK PeldaDexLoginController touristLogin token-->" + token.toString());
                        if(null != onVisitorRegisterCallback) {
                            onVisitorRegisterCallback.OnVisitorRegisterFinished(token.isSuc(), token.getUserID());
                        }
                        PeldaDexSDK.getInstance().onAuthResult(token);
                    }
                });
            }

            @Override
            public void onLinkVisitorResult(int resultCode, MiGameUser user, OnVisitorLinkCallback onVisitorLinkCallback) {
                //判断或验证
                if (resultCode != 50001) {
                    Log.e("PeldaDexSDK",  "bindtourist method is failed because the channel info failed");
                    PeldaDexSDK.getInstance().onTouristBindResult(new UToken(-1));
                    return;
                }
                boolean isTouristAccount = PeldaDexSDK.getInstance().getUToken().isTouristAccount();
                if (!isTouristAccount) {
                    Log.e("PeldaDexSDK",  "the current user is not tourist so you can not call linkUser");
                    PeldaDexSDK.getInstance().onTouristBindResult(new UToken(-1));
                    return;
                }

                // Packs the platform account the same way as a normal login, so the bind request
                // carries the same JSON form.
                String sid = "" + user.getUserId();
                String userToken = user.getToken();
                String combineToken = encodeLoginResult(sid, userToken);

                //执行绑定操作
                UToken uToken = PeldaDexSDK.getInstance().getUToken();
                // Binds the current tourist user id to the platform account. In the callback the
                // platform is told first, then the host. A long Toast appears only when the bind
                // failed, with a specific message for code 1002 and a generic one otherwise.
                PeldaDexLoginController.getInstance().bindTouristLogin(PeldaDexSDK.getInstance().getContext(),
                        uToken.getUserID(), combineToken, new BindTouristTask.OnBindTouristLoginListener() {
                            @Override
                            public void onResult(UToken bindToken) {
                                Log.e("PeldaDexSDK", "PeldaDexLoginController bindTouristLogin callback token--->" + bindToken.toString());
                                if (null != onVisitorLinkCallback) {
                                    onVisitorLinkCallback.onVisitorLinkFinished(bindToken.isSuc(), bindToken.getUserID());
                                }
                                PeldaDexSDK.getInstance().onTouristBindResult(bindToken);
                                String message = "绑定失败";
                                if (null != bindToken && bindToken.getCode() == 1002) {
                                    message = "该账号已注册过本游戏,请使用新账号绑定";
                                }
                                if (bindToken != null && !bindToken.isSuc()) {
                                    Toast.makeText(PeldaDexSDK.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
        PeldaDexSDK.getInstance().setWxEntryActivityCallbacks(new OSDKExternalCallback());
        // Passes activity results and lifecycle events from the host one to one to MiGameSdk.
        PeldaDexSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                MiGameSdk.getInstance().onDestroy();
            }

            @Override
            public void onStop() {
                MiGameSdk.getInstance().onStop();
            }

            @Override
            public void onResume() {
                MiGameSdk.getInstance().onResume();
            }

            @Override
            public void onPause() {
                MiGameSdk.getInstance().onPause();
            }

            @Override
            public void onStart() {
                MiGameSdk.getInstance().onStart();
            }
        });
    }

    /**
     * Packs sid and token into a JSON object string, e.g. sid "42" and token "abc" give
     * {"sid":"42","token":"abc"}. If put throws, the error is printed and the object built so far
     * is returned.
     */
    private  String encodeLoginResult(String sid, String token){
        JSONObject obj = new JSONObject();
        try {
            obj.put("sid", sid);
            obj.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Logs the channel user id, token and flag, then forwards the id, token and description to the
     * platform; isSuc appears only in the log.
     */
    public void signInUser(UserExtraData userExtraData, boolean isSuc){
        Log.d("PeldaDexSDK", "signInUser-->" + userExtraData.getChanelUserId());
        Log.d("PeldaDexSDK", "signInUser-->" + userExtraData.getChannelToken());
        Log.d("PeldaDexSDK", "signInUser-->" + (isSuc ? "true":"false"));
        MiGamePlatform.getInstance().signInUser(
                userExtraData.getChanelUserId(),
                userExtraData.getChannelToken(),
                userExtraData.getChannelDesc());
    }

}
