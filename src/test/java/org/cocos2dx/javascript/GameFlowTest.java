/*
 * Plays the game's main flows end to end against the shared server's PeldaDex and MGP handlers:
 * launch, privacy consent, SMS login on the channel screens, PeldaDex authentication, payment
 * screens, minor protection, sharing and account switch. The SDKs init once per process, so
 * login() runs the full login only for the first test, and later tests reuse the static game
 * Activity and userId. The switch-account test replaces userId for the tests that run after it.
 * Results are read from the host's log under the POLAR_GAME: tag and from the JS calls the bridge
 * recorded.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.launcher.StartRun.find;
import static org.cocos2dx.server.Await.awaitValue;
import static org.cocos2dx.server.Await.idle;
import static org.cocos2dx.server.Await.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;
import com.peldadex.sdk.module.login.widget.VerifyCodeView;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.wxapi.WXEntryActivity;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.server.MgpHandlers;
import org.cocos2dx.server.SharedStandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The game's main flows as a player drives them, from the launcher through the channel screens to both servers. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    /** The player's login, once per process (the SDKs init once): what JS and the host got from it. */
    static AppActivity game;
    /**
     * The channel user id the MGP handler assigned at login; the switch-account test replaces it
     * with the second user.
     */
    static long userId;
    /**
     * Stays null until the first login has reached JS, which login() checks before letting a later
     * test reuse the session.
     */
    private static List<String> jsAfterLogin;
    /**
     * The host's onLoginResult lines captured right after the first login.
     */
    private static List<String> hostLoginResults;

    @Test
    public void loginGateRunsChannelSmsLoginAndPeldaDexAuthThenTellsJs() throws Exception {
        login();

        // Exactly one JS call after login, with the account result '1'.
        assertEquals(Collections.singletonList("window.loginAccountResult('1')"), jsAfterLogin);
        assertEquals(Collections.singletonList("onLoginResult: 4"), hostLoginResults);
        assertNotNull("PeldaDex knows the channel user", SharedStandInServer.get().peldaDex().userIdOfSid("" + userId));
    }

    @Test
    public void aCodePastedAfterATypedDigitFillsTheSixCellsAndNoMore() {
        // Built on a plain started Activity, with no SDK flow around it.
        VerifyCodeView cells = new VerifyCodeView(Robolectric.buildActivity(Activity.class).setup().get());
        EditText field = cells.findViewById(com.peldadex.sdk.module.login.R.id.mp_verifycode_edit);
        field.setText("1");
        // After a typed "1", pasting "123456" keeps the first digit and fills the five free cells
        // from the paste, so the trailing 6 is dropped: "112345".
        field.setText("123456");

        assertEquals("112345", cells.getEditContent());
    }

    @Test
    public void payPicksAlipayOnTheChannelScreenAndTheUnpaidOrderReachesTheGameAsCancel() throws Exception {
        login();

        // pay returns once the SDK has put the PeldaDex order id on the params.
        String orderId = pay(6.0);
        PurchaseActivity payments = nextScreen(game, PurchaseActivity.class);
        idle();
        assertNotNull("WeChat Pay offered", find(payments.getWindow().getDecorView(), "微信支付"));
        // The tap goes to the row holding the label when the label itself has no click listener.
        click(payments.getWindow().getDecorView(), "支付宝");

        // Alipay got the channel order the stand-in created; the player leaves it unpaid (6001, cancelled)
        String alipayOrder = awaitValue(() -> ShadowLog.getLogsForTag("AlipayStandIn").isEmpty() ? null
                : URLDecoder.decode(ShadowLog.getLogsForTag("AlipayStandIn").get(0).msg, StandardCharsets.UTF_8));
        // The amount appears with two decimals: a price of 6.0 becomes "6.00".
        assertTrue(alipayOrder, alipayOrder.contains("\"total_amount\":\"6.00\""));
        // Exactly one pay result reaches the host, code 33, and the server's order stays unpaid.
        assertEquals(Collections.singletonList("33"), awaitValue(GameFlowTest::payResults));
        assertEquals(Boolean.FALSE, SharedStandInServer.get().peldaDex().isOrderPaid(orderId));
    }

    @Test
    public void paymentScreenOpenedWithoutAnOrderShowsNoPayments() throws Exception {
        login();
        // The Intent names the purchase-pay view but carries no order extras.
        Intent noOrder = new Intent(game, PurchaseActivity.class)
                .putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_PURCHASE_PAY_VIEW);
        PurchaseActivity payments = Robolectric.buildActivity(PurchaseActivity.class, noOrder).setup().get();
        assertNull(find(payments.getWindow().getDecorView(), "支付宝"));
    }

    @Test
    public void minorOf15IsRefusedA60YuanPaymentWithTheLimitMessage() throws Exception {
        login();
        MgpHandlers mgp = SharedStandInServer.get().mgp();
        // The age is set on the MGP handler for the shared user and put back to 30 in finally, so
        // tests that reuse this user can still pay.
        mgp.setAge(userId, 15);
        try {
            pay(60.0);
            Activity alarm = nextScreen(game, ProtectionActivity.class);
            assertNotNull(find(alarm.getWindow().getDecorView(), "亲爱的玩家,您还未满16周岁根据国家规定每笔消费不能超过50元哦"));
            // Leaving the protection screen ends the pay with code 11 for the host, and no Alipay
            // request is ever logged.
            click(alarm.getWindow().getDecorView(), "返回游戏");

            assertEquals(Collections.singletonList("11"), awaitValue(GameFlowTest::payResults));
            assertTrue("no channel payment", ShadowLog.getLogsForTag("AlipayStandIn").isEmpty());
        } finally {
            mgp.setAge(userId, 30);
        }
    }

    @Test
    public void channelOrderWhoseAmountIsNotWholeHundredthsIsReportedAsFailed() throws Exception {
        login();
        // The order goes straight to MiGamePlatform.pay rather than through PeldaDexPlatform.
        MiGameOrder order = new MiGameOrder();
        order.setProductId("gem");
        order.setProductName("gems");
        order.setQuantity("1");
        order.setMoney("6.00");
        order.setCurrencyType("CNY");
        MiGamePlatform.getInstance().pay(game, order);

        // The host gets only code 11, and no Alipay request is logged.
        assertEquals(Collections.singletonList("11"), awaitValue(GameFlowTest::payResults));
        assertTrue("no channel payment", ShadowLog.getLogsForTag("AlipayStandIn").isEmpty());
    }

    @Test
    public void shareFailsAtOnceWithoutWeChatAndWeChatsAnswerReachesTheHost() throws Exception {
        login();
        // Three shares follow: a link, a photo named by a source name, and a photo read from a
        // file path.
        ShareParams link = new ShareParams();
        link.setTitle("Polar");
        link.setContent("come and play");
        link.setSourceUrl("https://example.com/polar");
        PeldaDexPlatform.getInstance().shareLink(game, link);
        ShareParams drawable = new ShareParams();
        drawable.setSourceName("migame_icon_channel_wechat.png");
        PeldaDexPlatform.getInstance().sharePhoto(game, drawable);
        // Writes a real 8x8 PNG into the external files directory for the file share to read.
        File shot = new File(game.getExternalFilesDir(null), "shot.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareParams file = new ShareParams();
        file.setSourceUrl(shot.getAbsolutePath());
        PeldaDexPlatform.getInstance().sharePhoto(game, file);
        idle();
        // Each of the three shares reports 24 before any answer from WeChat.
        assertEquals(Arrays.asList("24", "24", "24"), hostCodes("onShareResult: "));

        // WeChat answers a sent message through its callback page
        WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The same Resp object is reused: ERR_OK then ERR_USER_CANCEL append 23 and then 24 after
        // the first three codes.
        page.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        page.onResp(resp);
        idle();
        assertEquals(Arrays.asList("24", "24", "24", "23", "24"), hostCodes("onShareResult: "));
    }

    @Test
    public void switchAccountInTheUserCentreLogsASecondPhoneInAndTheHostGetsASwitch() throws Exception {
        login();
        // Counts login lines before the switch, so the last assertion can show that the switch
        // added none.
        int logins = hostLogs("onLoginResult").size();

        PeldaDexPlatform.getInstance().openUserCenter();
        Activity centre = nextScreen(game, UserCenterActivity.class);
        click(centre.getWindow().getDecorView(), "切换账号");
        // The switch leads back to the channel's login picker, where a second number logs in as a
        // new user.
        long second = phoneLogin("13800005678");

        awaitValue(() -> hostLogs("onSwitchAccount").isEmpty() ? null : true);
        assertEquals("" + second, PeldaDexSDK.getInstance().getUToken().getSdkUserID());
        // The switch reaches the host as onSwitchAccount only; the onLoginResult count is
        // unchanged.
        assertEquals(logins, hostLogs("onLoginResult").size());
        userId = second; // the player the other tests go on with
    }

    /**
     * Launch, agree to the channel's privacy terms, JS asks for the game server, the player logs in by SMS code on
     * the channel screens; then PeldaDex authenticates the channel user and the host tells JS.
     */
    static void login() throws Exception {
        // Later tests reuse the first login and fail fast if that login never reached JS.
        if (game != null) {
            assertNotNull("the login of an earlier test failed", jsAfterLogin);
            return;
        }
        SharedStandInServer.get();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Agrees in the privacy dialog, then waits until the host has logged an init result with
        // code 1.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        awaitValue(() -> hostLogs("onInitResult: 1").isEmpty() ? null : true);

        // The game-server request is what opens the channel login screen that phoneLogin waits
        // for.
        PolarGame.RequestGameServer();
        userId = phoneLogin("13800001234");

        // Waits for the first JS evaluation and keeps the bridge's whole list at that moment.
        jsAfterLogin = awaitValue(() -> Cocos2dxJavascriptJavaBridge.evaluated().isEmpty() ? null
                : Cocos2dxJavascriptJavaBridge.evaluated());
        hostLoginResults = hostLogs("onLoginResult");
    }

    /**
     * On the channel's login screen the game just opened: the phone row, the number, the SMS code. The new user is
     * made an adult before the channel's real-name check (it runs after the login's loading delay). Returns the user.
     */
    private static long phoneLogin(String mobile) throws Exception {
        // The MGP handler is the source of the issued SMS code and of the new user id for a
        // number.
        MgpHandlers mgp = SharedStandInServer.get().mgp();
        UserActivity picker = nextScreen(game, UserActivity.class);
        View screen = picker.getWindow().getDecorView();
        assertTrue("channel list", find(screen, "微信") != null && find(screen, "QQ") != null);
        ListView phoneRow = picker.findViewById(id("lv_login_sign_container"));
        // Row 0 of the sign-in list is the phone row this flow needs.
        phoneRow.performItemClick(phoneRow.getChildAt(0), 0, 0);
        nextScreen(game, VCOauthActivity.class);
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(id("et_phone_input"))).setText(mobile);
        // Sign-in sends the code request, idle() runs it, and the code is then polled from the
        // handler for this number.
        phoneDialog.findViewById(id("btn_sign_in")).performClick();
        idle();
        String code = awaitValue(() -> mgp.verifyCodeOf(mobile));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id("mp_verifycode_edit"))).setText(code);
        // Polls until the handler has created a user for this number, then makes that user an
        // adult.
        long user = awaitValue(() -> mgp.userIdOf(23, mobile));
        mgp.setAge(user, 30);
        return user;
    }

    /** The game asks PeldaDex to pay for gems at the price; returns the PeldaDex order id. */
    static String pay(double price) {
        // The same fields the platform test fills; only the price varies between calls.
        PayParams params = new PayParams();
        params.setProductId("gem");
        params.setProductName("gems");
        params.setProductDesc("gems");
        params.setBuyNum(1);
        params.setPrice(price);
        params.setCurrencyType("CNY");
        params.setServerId("1");
        params.setServerName("s1");
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setRoleLevel(1);
        params.setGameOrderId("g" + System.nanoTime());
        params.setExtension("{}");
        PeldaDexPlatform.getInstance().pay(game, params);
        // Polls until the SDK fills the order id in on these params.
        return awaitValue(() -> params.getOrderID());
    }

    // ---------------------------------------------------------------- helpers

    private static List<String> hostLogs(String prefix) {
        return ShadowLog.getLogsForTag("POLAR_GAME:").stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .collect(Collectors.toList());
    }

    /** The pay result codes the host got, or null while none. */
    private static List<String> payResults() {
        // Returning null while the list is empty lets awaitValue keep polling.
        List<String> codes = hostCodes("onPayResult: ");
        return codes.isEmpty() ? null : codes;
    }

    private static List<String> hostCodes(String prefix) {
        // The code is the second space-separated word, e.g. "onPayResult: 33" gives "33".
        return hostLogs(prefix).stream().map(m -> m.split(" ")[1]).collect(Collectors.toList());
    }

    private static int id(String name) {
        // Looks the view id up by name in the app's package; getIdentifier gives 0 when no such id
        // exists.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Taps the first view under root showing the text: the tap goes to it or the row that holds it. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the matched view to the nearest ancestor with a click listener; at the root
        // it stops and clicks that view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted before the caller goes on.
        idle();
    }
}
