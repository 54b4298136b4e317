/*
 * Drives PeldaDexPlatform's extra jobs under Robolectric against the shared StandInServer. Each
 * test seeds the server, usually logs in through PeldaDexSDK.onLoginResult, calls one platform
 * method, and waits with await until a listener records a result. Results go into
 * CopyOnWriteArrayList so that listeners on other threads and the waiting test can both use them.
 * Because the server outlives a test, the helpers log out first and use fresh ids.
 */
package com.peldadex.sdk.platform;

import static org.cocos2dx.server.Await.await;
import static org.cocos2dx.server.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.additional.GameArchiveInfo;
import com.peldadex.sdk.additional.GiftCodeInfo;
import com.peldadex.sdk.additional.listener.PeldaDexGiftCodeListener;
import com.peldadex.sdk.additional.listener.PeldaDexKrvConfigListener;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.EnvConstants;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.product.XMProductHelper;
import com.peldadex.sdk.utils.XmToken;

import org.cocos2dx.server.PeldaDexHandlers;
import org.cocos2dx.server.SharedStandInServer;
import org.cocos2dx.server.StandInServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The PeldaDex extra jobs the game reaches through PeldaDexPlatform (gift codes, cloud archive, KRV config, product
 * list, purchase restore, customer service), answered by the stand-in server after a channel login.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldaDexAdditionalJobsTest {

    /**
     * Obtained from SharedStandInServer, so state seeded by one test may still be there in the
     * next.
     */
    private StandInServer server;
    private Activity activity;
    private Game game;
    private PeldaDexKrvConfigListener krvListener; // GameKRVConfigUtil holds it only weakly

    @Before
    public void setUp() throws Exception {
        server = SharedStandInServer.get();
        // A real activity brought to resumed state, because the platform calls take an activity
        // and some of them start screens from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new Game();
        PeldaDexPlatform.getInstance().init(activity, new AppConfig(), game);
        idle();
        // Reset after init, so each test starts without a token left over from an earlier one.
        XmToken.reset();
    }

    @Test
    public void giftCodeExchangeGivesTheCodesItems() {
        // Seeds a code whose single item is 60 of gem_60; the checks below read those values back.
        server.peldaDex().addGiftCode("WELCOME", "gem_60", "60 gems", 60);
        channelLogin();

        List<?> items = (List<?>) exchange("WELCOME");

        assertEquals(1, items.size());
        GiftCodeInfo item = (GiftCodeInfo) items.get(0);
        assertEquals("gem_60", item.getProductId());
        assertEquals("60 gems", item.getProductName());
        // The count comes back as the string "60", not the int it was seeded with.
        assertEquals("60", item.getProductNum());
    }

    @Test
    public void savedArchiveLoadsBackWithItsNameAndText() {
        channelLogin();
        List<Integer> saved = new CopyOnWriteArrayList<>();
        // The text includes non-ASCII characters, so the round trip also checks that encoding
        // survives both save and load.
        PeldaDexPlatform.getInstance().saveGameArchive(activity, new GameArchiveInfo("slot1", "level=3;金币=99"),
                saved::add);
        // The save listener gets only a code. 1 means saved, and the load waits for it so the
        // archive exists.
        await(() -> !saved.isEmpty());
        assertEquals(Integer.valueOf(1), saved.get(0));

        Object[] loaded = load();

        // load yields {code, archive}. Code 1 with the same name and text shows that the archive
        // came back intact.
        assertEquals(1, loaded[0]);
        assertEquals("slot1", ((GameArchiveInfo) loaded[1]).getFileName());
        assertEquals("level=3;金币=99", ((GameArchiveInfo) loaded[1]).getFileDataStr());
    }

    @Test
    public void krvConfigIsTheServersPromoProductData() throws Exception {
        // Seeded with "promo" and the final flag set, this product is expected in the KRV config
        // list.
        server.peldaDex().addProduct("krv_pack", "KRV pack", 600, "CNY", "promo", true);
        List<Object[]> results = new CopyOnWriteArrayList<>();
        // Kept in the field rather than a local variable, so the listener stays strongly reachable
        // until it fires.
        krvListener = (code, config) -> results.add(new Object[]{code, config});

        PeldaDexPlatform.getInstance().loadKrvConfig(activity, krvListener);
        await(() -> !results.isEmpty());

        assertEquals(1, results.get(0)[0]);
        JSONArray list = new JSONObject((String) results.get(0)[1]).getJSONArray("list");
        // Only the last list entry is checked, because other products seeded on the shared server
        // may come before it.
        assertEquals("krv_pack", list.getJSONObject(list.length() - 1).getString("productId"));
    }

    @Test
    public void fetchProductsReportsTheAskedProductsThroughTheInitListener() {
        server.peldaDex().addProduct("gem_60", "60 gems", 600, "CNY", "", false);
        server.peldaDex().addProduct("gem_300", "300 gems", 3000, "CNY", "", false);

        // Asks for one of the two seeded products. The answer arrives through the Game listener's
        // onFetchProductsResult, since no callback is passed here.
        PeldaDexPlatform.getInstance().fetchProducts(activity, Collections.singletonList("gem_300"));
        await(() -> !game.productCodes.isEmpty());

        assertEquals(Integer.valueOf(52011), game.productCodes.get(0));
        Map<String, PeldaDexProduct> products = game.products.get(0);
        // Only the requested id comes back, even though gem_60 is also on the server.
        assertEquals(Collections.singleton("gem_300"), products.keySet());
        assertEquals("300 gems", products.get("gem_300").getProductTitle());
        // Seeded as 3000 and read back as "30.00": the stored price is in hundredths and is
        // formatted with two decimals.
        assertEquals("30.00", products.get("gem_300").getPriceAmount());
    }

    @Test
    public void overlappingProductFetchesEachGetTheirOwnProducts() {
        // This id contains & and =, so an unencoded query would split it and the lookup would
        // miss.
        server.peldaDex().addProduct("gem&pack=1", "gem pack", 100, "CNY", "", false);
        server.peldaDex().addProduct("gem_300", "300 gems", 3000, "CNY", "", false);
        List<Object> first = new CopyOnWriteArrayList<>();
        List<Object> second = new CopyOnWriteArrayList<>();

        // Both fetches start back to back without waiting, so they overlap. Each listener records
        // the key set, or the code when products is null.
        XMProductHelper.getInstance().fetchProducts(Collections.singletonList("gem&pack=1"),
                (code, products) -> first.add(products == null ? code : products.keySet()));
        XMProductHelper.getInstance().fetchProducts(Collections.singletonList("gem_300"),
                (code, products) -> second.add(products == null ? code : products.keySet()));
        await(() -> first.size() + second.size() == 2);

        // Each list must hold exactly one entry: its own id, never the other fetch's.
        assertEquals(Collections.singletonList(Collections.singleton("gem&pack=1")), first);
        assertEquals(Collections.singletonList(Collections.singleton("gem_300")), second);
    }

    @Test
    public void aGetConnectionSendsItsParametersUrlEncoded() throws Exception {
        server.peldaDex().addProduct("gem&pack=1", "gem pack", 100, "CNY", "", false);
        // Uses Connection directly to check the raw GET. The productIds value with & and = must
        // reach the server as one parameter.
        Connection get = new Connection(PathConstants.getInstance().getProductList());
        get.addParamter("appID", "" + PeldaDexSDK.getInstance().getAppID());
        get.addParamter("productIds", "gem&pack=1");

        JSONArray list = new JSONObject(get.execute().getContent()).getJSONObject("data").getJSONArray("list");

        assertEquals(1, list.length());
        assertEquals("gem&pack=1", list.getJSONObject(0).getString("productId"));
    }

    @Test
    public void queryPurchaseRestoresTheProductOfAPaidOrder() {
        channelLogin();
        // Waiting for a pay code means the order exists on the server before the test marks it
        // paid.
        PeldaDexPlatform.getInstance().pay(activity, PeldaDexPlatformServerTest.payParams());
        await(() -> !game.payCodes.isEmpty());
        // The test relies on markOrderPaid returning true for the order id the pay flow just used.
        assertTrue(server.peldaDex().markOrderPaid(PeldaDexPay.getInstance().getCurrPayParams().getOrderID()));

        // queryPurchase yields [success, product ids]; the paid order gives true and only gem_60.
        assertEquals(Arrays.asList(true, Collections.singletonList("gem_60")), queryPurchase());
    }

    @Test
    public void customerServiceOpensTheServicePageWithTheGameAndAccountCookie() {
        UToken token = channelLogin();

        PeldaDexPlatform.getInstance().openCustomerService(activity, "Polar", "hero", "s1", null);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it sees, since a lambda can
        // capture only effectively final locals.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(CommonWebActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(EnvConstants.PAGE_SDK_IM_SERVICE, started[0].getStringExtra("url"));
        assertTrue(started[0].getBooleanExtra("toolbar", false));
        Map<?, ?> cookie = (Map<?, ?>) started[0].getSerializableExtra("cookie");
        assertEquals(token.getUserID(), cookie.get("uid"));
        assertEquals("hero", cookie.get("rolename"));
        // With the last argument null, viplevel is expected as "unknown" and money as "0.00",
        // while createtime must be filled in.
        assertEquals("unknown", cookie.get("viplevel"));
        assertEquals("0.00", cookie.get("money"));
        assertFalse(((String) cookie.get("createtime")).isEmpty());
    }

    @Test
    public void aWebPageOpenedWithoutCookiesShowsAndResumes() {
        Intent faq = new Intent(activity, CommonWebActivity.class).putExtra("url", EnvConstants.PAGE_SDK_FAQ);

        // Creating, pausing and resuming the page with only a url and no cookie extra must not
        // make it finish.
        assertFalse(Robolectric.buildActivity(CommonWebActivity.class, faq).setup().pause().resume().get().isFinishing());
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void giftCodeFailuresPassTheServersCodeAndAnEmptyCodeFailsAs2WithoutARequest() {
        // The same code is exchanged twice. The first use succeeds and the second must fail with
        // the server's used-code value.
        server.peldaDex().addGiftCode("ONCE", "gem_60", "60 gems", 60);
        channelLogin();
        exchange("ONCE");

        assertEquals(PeldaDexHandlers.GIFT_CODE_USED, exchange("ONCE"));
        assertEquals(PeldaDexHandlers.NOT_FOUND, exchange("NO-SUCH-CODE"));
        // sent, the server would answer 1001 (giftCode missing)
        assertEquals(2, exchange(""));
    }

    @Test
    public void loadWithoutAStoredArchivePassesTheServersCodeWithAnEmptyArchive() {
        channelLogin();

        // No archive was saved before this load. The server's not-found code is passed on with an
        // archive whose name and text are empty strings.
        Object[] loaded = load();

        assertEquals(PeldaDexHandlers.NOT_FOUND, loaded[0]);
        assertEquals("", ((GameArchiveInfo) loaded[1]).getFileName());
        assertEquals("", ((GameArchiveInfo) loaded[1]).getFileDataStr());
    }

    @Test
    public void loadWhoseArchiveCannotBeDownloadedFailsAs2() {
        channelLogin();
        List<Integer> saved = new CopyOnWriteArrayList<>();
        PeldaDexPlatform.getInstance().saveGameArchive(activity, new GameArchiveInfo("slot1", "level=3"), saved::add);
        await(() -> !saved.isEmpty());
        // After a successful save the stored objects are dropped, so the download step of the load
        // fails and the code is 2.
        server.peldaDex().dropArchiveObjects();

        assertEquals(2, load()[0]);
    }

    @Test
    public void queryPurchaseFailsWithAnEmptyListBeforeLoginAndWithoutPaidOrders() {
        PeldaDexSDK.getInstance().onLogout(8, ""); // whatever an earlier test of the sandbox logged in
        // When logged out, the query gives false with an empty list.
        assertEquals(Arrays.asList(false, Collections.emptyList()), queryPurchase());

        channelLogin();
        // When logged in but with no paid order, the result is the same: false with an empty list.
        assertEquals(Arrays.asList(false, Collections.emptyList()), queryPurchase());
    }

    @Test
    public void customerServiceWithAnUnknownTokenOpensNoPage() {
        channelLogin();
        // Dropping the sessions makes the just-issued token unknown to the server, so the info
        // query behind the service page fails.
        server.peldaDex().dropSessions();
        // Toast history is cleared so that the count below sees only this call's toast.
        ShadowToast.reset();

        PeldaDexPlatform.getInstance().openCustomerService(activity, "Polar", "hero", "s1", "3");
        await(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("query info failed,please try again", ShadowToast.getTextOfLatestToast());
        // No page is started when that query fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helper

    private UToken channelLogin() {
        PeldaDexSDK.getInstance().onLogout(8, ""); // a login, not a switch from the user logged in before
        // nanoTime gives each login a fresh sid and token, so logins on the shared server do not
        // collide.
        long sid = System.nanoTime();
        // The current size marks where this login's entry will land, so the wait and the checks
        // look only at that entry.
        int before = game.logins.size();
        PeldaDexSDK.getInstance().onLoginResult("{\"sid\":\"" + sid + "\",\"token\":\"ch-" + sid + "\"}");
        await(() -> game.logins.size() > before);
        // Any login code other than 4 fails the calling test here.
        assertEquals(Integer.valueOf(4), game.loginCodes.get(before));
        return game.logins.get(before);
    }

    /** The item list on success, else the failure code. */
    private Object exchange(String code) {
        // The listener adds either the item list or the int code, so callers get an Object and
        // cast it.
        List<Object> results = new CopyOnWriteArrayList<>();
        PeldaDexPlatform.getInstance().exchangeGiftCode(activity, code, new PeldaDexGiftCodeListener() {
            @Override public void onSuccess(List<GiftCodeInfo> infos) { results.add(infos); }
            @Override public void onFailed(int errcode) { results.add(errcode); }
        });
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private Object[] load() {
        List<Object[]> results = new CopyOnWriteArrayList<>();
        // Each result is stored as {code, archive}, just as the load listener reports it.
        PeldaDexPlatform.getInstance().loadGameArchive(activity, (code, info) -> results.add(new Object[]{code, info}));
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private List<Object> queryPurchase() {
        List<List<Object>> results = new CopyOnWriteArrayList<>();
        PeldaDexPlatform.getInstance().queryPurchase(activity,
                (success, list) -> results.add(Arrays.asList(success, new ArrayList<>(list))));
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /** The game's listener: records what reaches it. */
    private static final class Game implements PeldaDexInitListener {
        /**
         * Only login, pay and product results are recorded; every other callback has an empty
         * body.
         */
        final List<Integer> loginCodes = new CopyOnWriteArrayList<>();
        final List<UToken> logins = new CopyOnWriteArrayList<>();
        final List<Integer> payCodes = new CopyOnWriteArrayList<>();
        final List<Integer> productCodes = new CopyOnWriteArrayList<>();
        final List<Map<String, PeldaDexProduct>> products = new CopyOnWriteArrayList<>();

        @Override public void onLoginResult(int code, UToken token) { loginCodes.add(code); logins.add(token); }
        @Override public void onPayResult(int code, String msg) { payCodes.add(code); }
        @Override public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> map) {
            productCodes.add(code);
            // A null map is stored as an empty one, so products.get(0) is never null.
            products.add(map == null ? new HashMap<>() : map);
        }
        @Override public void onTouristBindResult(int code, UToken token) { }
        @Override public void onInitResult(int code, String msg) { }
        @Override public void onFirstTouristLogin() { }
        @Override public void onSwitchAccount(UToken token) { }
        @Override public void onRechargeResult(int code, PeldaDexOrder order) { }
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
