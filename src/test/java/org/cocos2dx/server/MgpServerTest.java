/*
 * Runs the channel SDK's own client classes against MgpHandlers on the shared local server and
 * checks each answer the client gets. setUp initialises the platform on a fresh activity, then
 * waits for the init code, the stored real-name bizId and the cached channel config, so each test
 * starts configured and logged out. Answer turns any of the SDK's callback styles into one polled
 * result. loginByPhone and verifyRealname drive the login and real-name screens the way a player
 * would. Server helpers such as verifyCodeOf, userIdOf, expireToken and markOrderPaid read or
 * change server state between client calls, and that is how each test sets up the case it checks.
 */
package org.cocos2dx.server;

import static org.cocos2dx.server.Await.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.EditText;

import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.tencent.tauth.Tencent;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.bindphone.BindRequestUtils;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The channel SDK backend (MgpHandlers) answering the channel SDK's own client code. */
@RunWith(RobolectricTestRunner.class)
public class MgpServerTest {

    /**
     * Handlers of the shared server, read directly to get codes and ids the client never shows,
     * and used to change server state between calls.
     */
    private MgpHandlers mgp;
    private Activity activity;
    /**
     * Volatile because the SDKListener below writes them from whatever thread the SDK calls back
     * on, while Answer.await polls from the test thread. Tests replace login with a fresh Answer
     * before each login, so an earlier result cannot satisfy the next await.
     */
    private volatile Answer init = new Answer();
    private volatile Answer login = new Answer();

    /** Catches the first answer of whichever client listener it stands in for. */
    private static final class Answer implements HttpListener, BindDataListener, BindDataQueryListener,
            LoginDataListener, OnRequestListener, UserProxy.OnUserLoginListener, PayDataManager.OnCreateOrderListener,
            PayDataManager.OnQueryOrderListener {
        /**
         * Null until the first callback arrives; await polls this field alone.
         */
        volatile Integer code;
        volatile JSONObject data;
        volatile Object value;

        private void set(int code, JSONObject data, Object value) {
            // Only the first callback counts and later ones are dropped. code is written last, so
            // once the polling thread sees it non-null, the volatile writes of data and value made
            // before it are visible too.
            if (this.code == null) {
                this.data = data;
                this.value = value;
                this.code = code;
            }
        }

        /**
         * Fails the test if no callback arrives within the Await limit. It returns this so the
         * caller can read code or data in the same expression.
         */
        Answer await() {
            awaitValue(() -> code);
            return this;
        }

        /**
         * Success callbacks keep the reply JSON and failure callbacks keep only the code. Because
         * the listener interfaces overlap in shape, one instance can be passed to any of them.
         */
        public void onSuccess(int c, JSONObject d, String m) { set(c, d, null); }
        public void onFailed(int c, String m) { set(c, null, null); }
        public void onBindDataSuccess(int c, JSONObject d, String m) { set(c, d, null); }
        public void onBindDataFailed(int c, String m) { set(c, null, null); }
        public void onBindDataQuerySuccess(int c, JSONObject d, String m) { set(c, d, null); }
        public void onBindDataQueryFailed(int c, String m) { set(c, null, null); }
        public void onLoginDataSuccess(int c, JSONObject d, String m) { set(c, d, null); }
        public void onLoginDataFailed(int c, String m) { set(c, null, null); }
        public void onVerifyCodeFinished(int c, JSONObject d, String m) { set(c, d, null); }
        public void onCheckPhoneFinished(int c, JSONObject d, String m) { set(c, d, null); }
        public void onBrowseWebFinished(int c, String m) { set(c, null, null); }
        /**
         * Login callbacks keep the second int as the code and the user as value; the channel and
         * the third int are dropped.
         */
        public void onUserLoginSuccess(int ch, int c, int r, MiGameUser u) { set(c, null, u); }
        public void onUserLoginCancel(int ch, int c, int r) { set(c, null, null); }
        public void onUserLoginFailed(int ch, int c, int r) { set(c, null, null); }
        /**
         * Order creation reports no code, so success is recorded as 1 and callers read the order
         * id from data.
         */
        public void onCreateOrderSuccess(int ch, JSONObject d, String m) { set(1, d, null); }
        public void onCreateOrderFailed(int c, int ch, String m) { set(c, null, null); }
        /**
         * The order state is stored as the code, so query checks compare states.
         */
        public void onQueryOrderFinished(int ch, int state, String id, String m) { set(state, null, null); }
    }

    /** MiGamePlatform.init on a fresh Activity, accepting the privacy dialog when it shows (first run only). */
    @Before
    public void setUp() throws Exception {
        // Obtained before MiGamePlatform is first used, so the SDK's env settings point at this
        // server.
        mgp = SharedStandInServer.get().mgp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiGamePlatform.getInstance().init(activity, new SDKListener() {
            public void onInitResult(int code, String msg) { init.set(code, null, null); }
            public void onLoginResult(int status, MiGameUser user) { login.set(status, null, user); }
            public void onLogoutResult(int code, String msg) { }
            public void onPayResult(int code, int payType, String msg) { }
            public void onQueryProductsResult(int code, Map<String, MiGameProduct> result) { }
            public void onShareResult(int code, String msg) { }
            public void onGenerateVisitorResult(boolean autoLogin, OnVisitorRegisterCallback user) { }
            public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) { }
        });
        // Runs what init posted, so the privacy dialog, if there is one, is showing before it is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(id("btn_apply_accepted")).performClick();
        }
        // Waits for the init callback and then requires the init code 51810.
        assertEquals(51810, (int) init.await().code);
        // The bizId is stored once the real-name config has come back; the first test later
        // asserts its value.
        awaitValue(() -> SharedPreferencesUtil.getInstance().getString("realname_bizId"));
        // the phone plugin has set up its login module once the channel config is cached
        awaitValue(() -> new File(activity.getFilesDir(), ".file_channels_config").exists() ? true : null);
    }

    /**
     * Resolves a view id from its resource name in the app's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Phone login by SMS code as the verify-code screen drives it, through the whole login chain; the new user
     * verifies the ID number on the real-name screens.
     */
    private MiGameUser loginByPhone(String mobile, String idNumber) {
        // Reset first, so only the result of this login completes the await below.
        login = new Answer();
        // Channel 23 is the phone login; the binding and user lookups later use the same channel
        // number with the mobile number as the account.
        MiGamePlatform.getInstance().loginChannelUser(activity, 23);
        Answer sent = new Answer();
        // "86" is passed as the country code. The code itself is never read from the client: the
        // next call fetches it from the server with verifyCodeOf.
        MobileAgent.getInstance().onRequestVerifyCode(mobile, "86", sent);
        assertEquals(1, (int) sent.await().code);
        Answer checked = new Answer();
        MobileAgent.getInstance().onRequestCheckPhone(mobile, mgp.verifyCodeOf(mobile), checked);
        assertEquals(1, (int) checked.await().code);
        // The form is submitted before waiting on login, because a new user's login goes through
        // the real-name screens first.
        verifyRealname(idNumber);
        assertEquals(51001, (int) login.await().code);
        return (MiGameUser) login.value;
    }

    /** A new user's real-name screens: accepts the notice where it shows, then submits a name and the ID number. */
    private void verifyRealname(String idNumber) {
        // On each poll, this clicks through the notice if it is showing and returns the form only
        // once its submit button exists. That way it works whether or not the notice appears.
        Dialog auth = awaitValue(() -> {
            Dialog notice = showing("btn_apply_accepted");
            if (notice != null) {
                notice.findViewById(id("btn_apply_accepted")).performClick();
            }
            return showing("btn_auth_submit");
        });
        ((EditText) auth.findViewById(id("et_auth_name"))).setText("张三");
        ((EditText) auth.findViewById(id("et_auth_idnumber"))).setText(idNumber);
        // The name is fixed; the ID number carries the birth date the tests' age checks depend on.
        auth.findViewById(id("btn_auth_submit")).performClick();
    }

    /** The latest dialog if it is showing and holds the view, else null. */
    private Dialog showing(String viewId) {
        // Only the most recent dialog is checked, so an older dialog still open behind it is never
        // returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id(viewId)) != null ? dialog : null;
    }

    /**
     * These are the user fields that the synchronous post in the token-expiry test sends.
     */
    private static JSONObject userParams(MiGameUser user) throws Exception {
        return new JSONObject().put("appid", user.getAppId()).put("userId", user.getUserId()).put("token", user.getToken());
    }

    @Test
    public void phoneLoginRefreshBindingsOrdersAndHeartbeat() throws Exception {
        String mobile = "13800000001";
        MiGameUser user = loginByPhone(mobile, ADULT_ID);
        // The server's id for channel 23 and this mobile must match the id the client received.
        long userId = mgp.userIdOf(23, mobile);
        assertEquals(userId, user.getUserId());
        assertEquals(23, user.getChannelId());
        // init read user/config and the real-name config; the login reported the privacy grant
        awaitValue(() -> CnConfigsManager.getInstance().getBindTipIntervals().isEmpty() ? null : true);
        assertEquals(Arrays.asList(15, 30, 45), CnConfigsManager.getInstance().getBindTipIntervals());
        assertEquals("biz20001", SharedPreferencesUtil.getInstance().getString("realname_bizId"));
        awaitValue(() -> SharedPreferencesUtil.getInstance().getInt("privacy_update_count", 0) > 0 ? true : null);
        // the login channels read again (now from init's cache): the server's one phone channel, once
        List<MiChannel> channels = new ArrayList<>();
        // The assert that follows depends on the callback having already run by then.
        MiChannelsConfig.getInstance().getChannels((success, got) -> channels.addAll(got));
        assertEquals(1, channels.size());

        // auto-login refreshes the token; the reply names the login's channel
        String firstToken = MiToken.getInstance().getServerToken();
        login = new Answer();
        MiGamePlatform.getInstance().login(activity);
        assertEquals(51001, (int) login.await().code);
        assertEquals(23, ((MiGameUser) login.value).getChannelId());
        assertNotEquals(firstToken, MiToken.getInstance().getServerToken());

        // Both query versions must report the same first binding: channel 23 with the login's
        // mobile.
        for (boolean v3 : new boolean[]{false, true}) {
            Answer bindings = new Answer();
            UserDataManager.getInstance().queryBindData(v3, bindings);
            JSONObject entry = bindings.await().data.getJSONArray("bindlist").getJSONObject(0);
            assertEquals(23, entry.getInt("channelId"));
            assertEquals(mobile, entry.getString("mobile"));
        }

        MiGameOrder order = new MiGameOrder();
        order.setProductId("gem60");
        order.setProductName("60 gems");
        order.setMoney("600");
        order.setQuantity("1");
        order.setCpOrderId("cp-1");
        Answer wechat = new Answer();
        // This uses pay type 4. The id from the create reply is queried before and after
        // markOrderPaid, so the change of state code comes from that call alone.
        PayDataManager.getInstance().createOrder(4, order, wechat);
        String orderId = wechat.await().data.getString("orderId");
        Answer unpaid = new Answer();
        PayDataManager.getInstance().queryOrder(4, orderId, unpaid);
        assertEquals(510056, (int) unpaid.await().code);
        assertTrue(mgp.markOrderPaid(orderId));
        Answer paid = new Answer();
        PayDataManager.getInstance().queryOrder(4, orderId, paid);
        assertEquals(510054, (int) paid.await().code);

        // the anti-addiction heartbeat: stopping sends an offline beat and stores the server time
        SharedPreferencesUtil.getInstance().saveLong("server_time_stamp", 0);
        HeartbeatService.get().stop();
        // userId is the server's own id, so this reads the beats the server recorded for this
        // user.
        awaitValue(() -> mgp.heartbeatsOf(userId).contains(0) ? true : null);
        awaitValue(() -> SharedPreferencesUtil.getInstance().getLong("server_time_stamp", 0) > 0 ? true : null);
    }

    @Test
    public void wechatAndQqLoginsThenBindAndChangePhone() throws Exception {
        // WeChat: the auth code WechatLogin passes on logs in once
        JSONObject extension = new JSONObject().put("uid", mgp.issueWechatCode("wx-openid-1"))
                .put("extension", new JSONObject());
        // The same extension, and with it the same auth code, is sent twice; the first pass must
        // answer 51001 and the second 51002.
        for (int expected : new int[]{51001, 51002}) {
            // A fresh timestamp and nonce are built on each pass, so the reused code is the only
            // repeated part.
            JSONObject params = new JSONObject().put("appid", MiGameSdk.getInstance().getAppId()).put("channelId", 4)
                    .put("userName", "").put("timestamp", StampUtils.timestamp())
                    .put("nonce", StampUtils.randstamp(UrlPath.getInstance().login())).put("extension", extension);
            Answer wechat = new Answer();
            UserProxy.getInstance().fetchLoginData(4, params, wechat);
            assertEquals(expected, (int) wechat.await().code);
        }
        // The successful login stored, in MiToken, the server's user for channel 4 and this
        // openid.
        assertEquals(mgp.userIdOf(4, "wx-openid-1"), (Long) MiToken.getInstance().getUserId());

        // QQ through its plugin and the whole login chain
        Tencent.setStandInAccount("qq-openid-1", "qq-access-1");
        login = new Answer();
        // Channel 5 goes through its plugin; the account set just above is what the server maps to
        // qqUser.
        MiGamePlatform.getInstance().loginChannelUser(activity, 5);
        verifyRealname(ADULT_ID);
        assertEquals(51001, (int) login.await().code);
        long qqUser = ((MiGameUser) login.value).getUserId();
        assertEquals((Long) qqUser, mgp.userIdOf(5, "qq-openid-1"));

        // bind a phone (BindPhoneManager's calls), a second bind is refused, then move it to another number
        String first = "13900000002";
        String second = "13900000003";
        // The first bind of the number must succeed with 1. The same bind again, with a fresh
        // code, must be refused with 2002.
        int[] expectedBinds = {1, 2002};
        for (int expected : expectedBinds) {
            // The send's own answer is not checked; the code is read from the server instead.
            BindRequestUtils.sendVerifyCodeRequest(first, new Answer());
            awaitValue(() -> mgp.verifyCodeOf(first));
            Answer bound = new Answer();
            BindRequestUtils.sendBindRequest(first, mgp.verifyCodeOf(first), bound);
            assertEquals(expected, (int) bound.await().code);
        }
        // After the bind, the phone is a channel-23 account belonging to the channel-5 user.
        assertEquals((Long) qqUser, mgp.userIdOf(23, first));
        // No number is passed to this send; the verify step that follows uses the code of the
        // bound number.
        BindRequestUtils.sendVerifyCodeV3Request(new Answer());
        awaitValue(() -> mgp.verifyCodeOf(first));
        Answer verified = new Answer();
        BindRequestUtils.sendVerifyBindInfoRequest(mgp.verifyCodeOf(first), verified);
        // The transId from verifying the old number is passed to the modify call, which ties the
        // change to that verification.
        String transId = verified.await().data.getString("transId");
        BindRequestUtils.sendVerifyCodeRequest(second, new Answer());
        awaitValue(() -> mgp.verifyCodeOf(second));
        Answer modified = new Answer();
        BindRequestUtils.sendModifyBindInfoRequest(second, mgp.verifyCodeOf(second), transId, modified);
        assertEquals(1, (int) modified.await().code);
        assertEquals((Long) qqUser, mgp.userIdOf(23, second));
        // After the move, the old number maps to no user.
        assertNull(mgp.userIdOf(23, first));
    }

    @Test
    public void realnameAuthOfAMinor() throws Exception {
        // the real-name screens at login take a 15-year-old's ID card
        String idNumber = idCard(LocalDate.now().minusYears(15).minusDays(1));
        loginByPhone("13700000004", idNumber);

        // the real-name page gets the record (queryUserRealname) as cookies
        RealnameManager.getInstance().openRealnameManagementPage(activity);
        Intent page = awaitValue(() -> {
            // Each call takes the next started intent off the queue, so starts of other activities
            // are used up and skipped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next == null || !WebviewActivity.class.getName().equals(next.getComponent().getClassName()) ? null : next;
        });
        Map<?, ?> cookie = (Map<?, ?>) page.getSerializableExtra("cookie");
        assertEquals("1", cookie.get("isChild"));
        // substring(14) is the last four characters, meaning the three sequence digits and the
        // check character; only that tail is compared.
        assertTrue(((String) cookie.get("certifino")).endsWith(idNumber.substring(14)));
    }

    @Test
    public void expiredTokenRefreshesOnceUnknownUserAndBadSign() throws Exception {
        MiGameUser user = loginByPhone("13600000005", ADULT_ID);
        String firstToken = MiToken.getInstance().getServerToken();
        // Expires the access token on the server only; the client still holds the old one.
        mgp.expireToken(user.getUserId());
        // synchronous caller (RealnameProxy's verifyRealname): 2003, one refresh, the request again
        RequestResult verified = HttpSender.synHttpPost(UrlPath.getInstance().verifyRealnameUrl(), userParams(user));
        // The caller sees 1 because the refresh and the retry both happen inside this single call.
        assertEquals(1, verified.getmApiCode());
        assertTrue(verified.getmResponseJson().getInt("age") >= 18);
        assertNotEquals(firstToken, MiToken.getInstance().getServerToken());

        Answer unknown = new Answer();
        // An id one million above the logged-in user's, sent with a valid refresh token, is
        // expected to be unknown to the server.
        UserDataManager.getInstance().refreshToken(new JSONObject().put("appid", user.getAppId()).put("channelId", 23)
                .put("userId", user.getUserId() + 1_000_000).put("refreshToken", MiToken.getInstance().getRefreshToken()),
                unknown);
        assertEquals(510016, (int) unknown.await().code);

        // Replaces the client's sign key with a different 32-hex-digit key, so later requests
        // carry a signature the server rejects.
        MiToken.updateToken(new JSONObject().put("signKey", "0123456789abcdef0123456789abcdef"));
        Answer badSign = new Answer();
        UserDataManager.getInstance().queryBindData(true, badSign);
        assertEquals(MgpHandlers.SIGN_ERROR, (int) badSign.await().code);

        // refresh token expired too: the refresh is refused and the token dropped
        mgp.expireLogin(user.getUserId());
        Answer expired = new Answer();
        UserDataManager.getInstance().queryBindData(true, expired);
        assertEquals(MgpHandlers.LOGIN_EXPIRED, (int) expired.await().code);
        // Dropping the token leaves MiToken.getInstance() null.
        assertNull(MiToken.getInstance());
    }

    /** The .file_sdk_env settings point the SDK at other servers only in a debuggable build of the app. */
    @Test
    public void aReleaseBuildIgnoresTheSdkEnvFile() throws Exception {
        ApplicationInfo app = activity.getApplicationInfo();
        // Clears the flag on the app's ApplicationInfo, and only for the duration of this call.
        app.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            assertEquals(false, ReflectionHelpers.callStaticMethod(
                    Class.forName("com.xiaomi.mgp.sdk.constants.EnvConstants$EnvHelper"), "debugEnable"));
        } finally {
            // Restored in finally, because SharedStandInServer marks the app debuggable so that
            // the SDK reads the env file, and other tests in the sandbox rely on that.
            app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    /**
     * Worked example: the body is 11010519900307123 and its weighted sum is 190. Since 190 % 11 =
     * 3 and index 3 of "10X98765432" is '9', ADULT_ID is 110105199003071239.
     */
    private static final String ADULT_ID = idCard(LocalDate.of(1990, 3, 7));

    /** An 18-digit ID card number (GB 11643 check character) for the birth date. */
    private static String idCard(LocalDate birth) {
        // A fixed six-digit prefix, the birth date as eight digits (yyyyMMdd) and the sequence 123
        // make up the 17-digit body.
        String body = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        // One weight for each of positions 0 to 16, in order.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The remainder, 0 to 10, indexes the 11-character table; a remainder of 2 gives 'X', so
        // the number can end in a letter.
        return body + "10X98765432".charAt(sum % 11);
    }
}
