/*
 * Drives PeldaDexPlatform's login, tourist binding, payment, role, event, device-info and
 * report-plugin paths under Robolectric against the shared StandInServer. Each test then checks
 * what reached the game's listener and what the server recorded. setUp re-inits the platform with
 * a fresh recording Game listener and clears the stored XmToken, so each test reads its results
 * from the listener's lists by index. The helpers channelLogin, touristLogin and link hand a
 * channel result in, wait for a new entry in the matching list and assert its code. The error-path
 * tests break one step (sessions dropped, no network, a different sign key) and check that the
 * flow stops there.
 */
package com.peldadex.sdk.platform;

import static org.cocos2dx.server.Await.await;
import static org.cocos2dx.server.Await.awaitValue;
import static org.cocos2dx.server.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.report.ReporterPlugins;
import com.peldadex.sdk.utils.XmToken;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.onetrack.OneTrack;

import org.cocos2dx.server.SharedStandInServer;
import org.cocos2dx.server.StandInServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The PeldaDex jobs the game starts through PeldaDexPlatform, answered by the stand-in server. The channel (MiGame)
 * init stops at its privacy dialog here, so the channel's results are handed over the way OSDK / the channel SDK
 * hand them: PeldaDexSDK.onLoginResult for a login, MiGameSdk.onLinkVisitorCompleted for a link.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldaDexPlatformServerTest {

    /**
     * Fetched through SharedStandInServer.get() in every setUp. Each test builds its sids from a
     * new System.nanoTime() value, which keeps them apart from any sid the server has already
     * seen.
     */
    private StandInServer server;
    /**
     * Replaced in each setUp, so its lists always start empty and index 0 is the test's first
     * result.
     */
    private Game game;

    @Before
    public void setUp() throws Exception {
        server = SharedStandInServer.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new Game();
        // init takes a started Activity, an empty AppConfig and the new listener; idle() then runs
        // whatever init posted to the main looper before the test body starts.
        PeldaDexPlatform.getInstance().init(activity, new AppConfig(), game);
        idle();
        XmToken.reset(); // a new install: no stored token
    }

    @Test
    public void channelLoginEndsInLoginResultWithTheServersUserAndFirstLoginOnlyOnce() {
        // The same sid logs in twice. The second login must map to the same server user and must
        // no longer be a first login.
        long sid = System.nanoTime();
        UToken first = channelLogin(sid);
        UToken second = channelLogin(sid);

        // userIdOfSid gives the numeric id the server assigned to this channel sid; the token
        // carries it as text, hence String.valueOf.
        assertEquals(String.valueOf(server.peldaDex().userIdOfSid("" + sid)), first.getUserID());
        assertEquals("" + sid, first.getSdkUserID());
        assertTrue(first.isFirstLogin());
        assertFalse(first.isTouristAccount());
        assertEquals(first.getUserID(), second.getUserID());
        assertFalse(second.isFirstLogin());
    }

    @Test
    public void touristLoginGetsATouristTokenAndTheChannelLinkBindsIt() {
        UToken tourist = touristLogin();
        assertTrue(tourist.isTouristAccount());

        // A fresh sid links with the expected bind code 31001. The bound token keeps the tourist's
        // user id, and the last assertion checks the stored XmToken as well as the callback's
        // token.
        UToken bound = link(System.nanoTime(), 31001);

        assertEquals(tourist.getUserID(), bound.getUserID());
        assertFalse(bound.isTouristAccount());
        assertFalse(XmToken.getInstance().isTouristAccount());
    }

    @Test
    public void payGetsAnUnpaidOrderFromTheServerBeforeTheChannelPays() {
        // A login comes first, so the server has a user and a token to issue the order under.
        channelLogin(System.nanoTime());

        PeldaDexPlatform.getInstance().pay(PeldaDexSDK.getInstance().getContext(), payParams());
        // Waits for the first onPayResult. By then the order id is on PeldaDexPay's current pay
        // params.
        await(() -> !game.payCodes.isEmpty());

        String orderId = PeldaDexPay.getInstance().getCurrPayParams().getOrderID();
        // isOrderPaid yields a Boolean. Comparing it with Boolean.FALSE also fails when the server
        // returns null for an order it does not know.
        assertEquals(Boolean.FALSE, server.peldaDex().isOrderPaid(orderId));
        // the channel pay started with it and refuses: its privacy dialog is not agreed here
        assertEquals(Integer.valueOf(11), game.payCodes.get(0));
    }

    @Test
    public void roleProfileReachesTheServerWithEachValueInItsField() {
        UToken user = channelLogin(System.nanoTime());

        // Arguments in order: level, role name, server name, role id, server id. The expected map
        // string below checks that each one lands under its own key.
        PeldaDexPlatform.getInstance().submitGameRoleProfile("15", "hero", "ServerOne", "role-77", "srv-9");

        // The supplier gives null until the server holds a role for this user, then the first
        // role's map.
        Map<String, String> role = awaitValue(() -> server.peldaDex().rolesOf(Long.parseLong(user.getUserID()))
                .stream().findFirst().orElse(null));
        // The comparison is on toString, so it depends on the map's iteration order as well as on
        // its contents.
        assertEquals("{roleId=role-77, roleName=hero, roleLevel=15, serverId=srv-9, serverName=ServerOne}",
                role.toString());
    }

    @Test
    public void eventsAfterLoginCarryTheUsersId() {
        UToken user = channelLogin(System.nanoTime());

        PeldaDexPlatform.getInstance().gameBehavior("165.99.0.0.1", "r1", "", "", "level_up");

        // OneTrack.tracked() entries are plain strings; the event is picked out by its tip value.
        String event = awaitValue(() -> OneTrack.tracked().stream().filter(e -> e.contains("tip=165.99.0.0.1"))
                .findFirst().orElse(null));
        // The id must be followed by a comma or a closing brace. For user 12, an event with
        // u8userid=123 therefore does not match.
        assertTrue(event, event.matches(".*u8userid=" + user.getUserID() + "[,}].*"));
    }

    @Test
    public void deviceInfoAfterConsentCarriesTheImeiOfTheFirstSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the slot-0 IMEI are both set before DeviceUtils.init reads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "867530900000001");

        DeviceUtils.init(app); // what the player's consent runs

        // getDeviceInfo returns JSON text, which is parsed to read the imei field.
        assertEquals("867530900000001", new JSONObject(PeldaDexPlatform.getInstance().getDeviceInfo()).getString("imei"));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void bindingAChannelAccountThatAlreadyHasAGameAccountIsRefusedAs31003() {
        // One sid is used for both links, so the second install tries to bind a channel account
        // that is already bound.
        long sid = System.nanoTime();
        touristLogin();
        link(sid, 31001);
        XmToken.reset(); // another install: a new tourist
        touristLogin();

        // The refused link reports bind code 31003 with a token whose own code is 1002, and the
        // stored token of the new tourist stays a tourist token.
        UToken refused = link(sid, 31003);

        assertEquals(1002, refused.getCode());
        assertTrue(XmToken.getInstance().isTouristAccount());
    }

    @Test
    public void bindWithAnUnknownTokenFailsAs31002() {
        touristLogin();
        // Dropping sessions after the tourist login leaves the client holding a token the server
        // no longer knows.
        server.peldaDex().dropSessions();

        assertEquals(9, link(System.nanoTime(), 31002).getCode());
    }

    @Test
    public void touristLoginWithoutANetworkFailsAs5AndGoesNoFurther() {
        Activity context = PeldaDexSDK.getInstance().getContext();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here and restored in finally, so later tests keep a
        // connection even if this one fails.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            PeldaDexPlatform.getInstance().touristLogin(context);
            // The cast to ThreadPoolExecutor gives access to the active count. Waiting for zero
            // means any server call that had started has finished before idle() delivers posted
            // callbacks.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) PeldaDexUtils.getThreadPool();
            await(() -> pool.getActiveCount() == 0); // a server check, had one started, has answered
            idle();
        } finally {
            shadowOf(network).setActiveNetworkInfo(connected);
        }

        // Exactly one login result, code 5, and no second entry from a later server answer.
        assertEquals(Collections.singletonList(5), game.loginCodes); // the login failed: no network
    }

    @Test
    public void reportPluginsOfAnotherRegionNeedNotBeOnTheClasspath() throws Exception {
        // Two reporter entries, one naming a class that cannot be loaded.
        JSONObject config = new JSONObject("{\"ireporters\":[{\"type\":1082,\"name\":\"com.example.AbsentReporter\"},"
                + "{\"type\":1081,\"name\":\"com.peldadex.sdk.impl.OneReporter\"}]}");

        // Only type 1081 is kept: ReporterPlugins skips the unloadable entry instead of failing
        // the whole construction.
        assertEquals(Collections.singleton(1081), new ReporterPlugins(config).getReporterPlugins().keySet());
    }

    @Test
    public void orderRequestWithABadSignGetsNoOrderAndNoChannelPay() throws Exception {
        channelLogin(System.nanoTime());
        XmToken token = XmToken.getInstance(); // a sign key the server never issued
        // The stored token keeps the same user id, token and aesKey; only signKey changes, so only
        // the request signature differs.
        XmToken.updateToken(new JSONObject().put("userID", token.getUserId()).put("token", token.getServerToken())
                .put("aesKey", token.getAesKey()).put("signKey", "0123456789abcdef0123456789abcdef"));

        assertEquals("获取订单失败，请稍后重试", payAndAwaitToast());

        // No order id was set and no pay result reached the game. The stored token survives here,
        // unlike in the unknown-token case below.
        assertNull(PeldaDexPay.getInstance().getCurrPayParams().getOrderID());
        assertTrue(game.payCodes.isEmpty());
        assertNotNull(XmToken.getInstance());
    }

    @Test
    public void orderRequestWithAnUnknownTokenDropsTheStoredToken() {
        channelLogin(System.nanoTime());
        // After the login, the server forgets every session, so the order request carries a token
        // it does not know.
        server.peldaDex().dropSessions();

        assertEquals("获取订单失败，请稍后重试", payAndAwaitToast());

        assertTrue(game.payCodes.isEmpty());
        // getInstance returning null shows that the stored token was cleared after the server
        // refused it.
        assertNull(XmToken.getInstance());
    }

    // ---------------------------------------------------------------- helper

    private UToken channelLogin(long sid) {
        PeldaDexSDK.getInstance().onLogout(8, ""); // a login, not a switch from the user logged in before
        // The lists only grow, so the current size is the index at which this login's result will
        // land.
        int before = game.logins.size();
        // The channel JSON carries the sid and a token of the form "ch-" + sid. link builds its
        // MiGameUser with the same form.
        PeldaDexSDK.getInstance().onLoginResult("{\"sid\":\"" + sid + "\",\"token\":\"ch-" + sid + "\"}");
        await(() -> game.logins.size() > before);
        // Every login driven through this helper must report code 4 at its index before the token
        // is returned.
        assertEquals(Integer.valueOf(4), game.loginCodes.get(before));
        return game.logins.get(before);
    }

    private UToken touristLogin() {
        int before = game.logins.size();
        // Tourist login runs on the SDK's current Activity, the one init received.
        PeldaDexPlatform.getInstance().touristLogin(PeldaDexSDK.getInstance().getContext());
        await(() -> game.logins.size() > before);
        assertEquals(Integer.valueOf(4), game.loginCodes.get(before));
        return game.logins.get(before);
    }

    private UToken link(long sid, int expectedCode) {
        int before = game.bindCodes.size();
        // The MiGameUser carries the sid and the "ch-" + sid token, matching what channelLogin
        // sent for the same sid.
        MiGameSdk.getInstance().onLinkVisitorCompleted(50001, new MiGameUser(0, 1, sid, "", "ch-" + sid, ""), null);
        await(() -> game.bindCodes.size() > before);
        // Asserts the expected bind code at this call's index, then returns the token delivered
        // with it.
        assertEquals(Integer.valueOf(expectedCode), game.bindCodes.get(before));
        return game.binds.get(before);
    }

    private String payAndAwaitToast() {
        // Clearing toasts first means the wait below only sees a toast shown by this pay.
        ShadowToast.reset();
        PeldaDexPlatform.getInstance().pay(PeldaDexSDK.getInstance().getContext(), payParams());
        await(() -> ShadowToast.shownToastCount() > 0);
        // idle() lets any toast posted right after the first one show, so the latest toast text is
        // returned.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A 6-yuan order of one product, as the game fills it. */
    static PayParams payParams() {
        PayParams params = new PayParams();
        params.setProductId("gem_60");
        params.setProductName("60 gems");
        params.setProductDesc("60 gems");
        params.setBuyNum(1);
        params.setPrice(6.0);
        params.setCurrencyType("CNY");
        params.setServerId("1");
        params.setServerName("s1");
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setRoleLevel(1);
        // A new game order id per call, from System.nanoTime(), so two pays in one test never
        // share one.
        params.setGameOrderId("g" + System.nanoTime());
        params.setExtension("{}");
        return params;
    }

    /** The game's listener: records what reaches it. */
    private static final class Game implements PeldaDexInitListener {
        /**
         * Thread-safe lists, so the test thread can poll sizes while callbacks append. Each code
         * list and its token list are appended in the same callback, so equal indexes pair a code
         * with its token.
         */
        final List<Integer> loginCodes = new CopyOnWriteArrayList<>();
        final List<UToken> logins = new CopyOnWriteArrayList<>();
        final List<Integer> bindCodes = new CopyOnWriteArrayList<>();
        final List<UToken> binds = new CopyOnWriteArrayList<>();
        final List<Integer> payCodes = new CopyOnWriteArrayList<>();

        @Override public void onLoginResult(int code, UToken token) { loginCodes.add(code); logins.add(token); }
        @Override public void onTouristBindResult(int code, UToken token) { bindCodes.add(code); binds.add(token); }
        /**
         * Only the pay code is kept; the message is dropped.
         */
        @Override public void onPayResult(int code, String msg) { payCodes.add(code); }
        /**
         * The remaining callbacks are ignored; no test here reads them.
         */
        @Override public void onInitResult(int code, String msg) { }
        @Override public void onFirstTouristLogin() { }
        @Override public void onSwitchAccount(UToken token) { }
        @Override public void onRechargeResult(int code, PeldaDexOrder order) { }
        @Override public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) { }
        @Override public void onLogout(int code, String msg) { }
        @Override public void onDestroy() { }
        @Override public void onPrivacyResult(int code, String msg) { }
        @Override public void onCustomInitResult(String msg) { }
        @Override public void onShareResult(int code, String msg) { }
        @Override public void onSinglePayResult(int code, PeldaDexOrder order) { }
        @Override public void onPurchaseResult(int code, String msg, UPurchase pMessage) { }
        @Override public void onResult(int code, String msg) { }
    }
}
