/*
 * Exercises PolarGame's static entry points as the JS layer calls them: ads, banner, login gating,
 * AppLog events, the QQ group link and JSON flattening. Before each test, launch resets
 * PolarGame's static flags and the default ad eCPM, builds the activity and drains the main
 * looper. It then clears the bridge's evaluated scripts and AppLog's events, so each test sees
 * only its own output. Results are read from three places: JS strings passed to
 * Cocos2dxJavascriptJavaBridge, AppLog's recorded events, and host log lines under the
 * "POLAR_GAME:" tag. idle() moves asynchronous work forward by running every queued main-looper
 * task.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.bytedance.applog.AppLog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.server.SharedStandInServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * PolarGame's jobs as the JS layer drives them, on a freshly launched AppActivity. The launch stops at the
 * channel's privacy dialog (never accepted here, so every launch of the sandbox runs the same way).
 */
@RunWith(RobolectricTestRunner.class)
public class PolarGameTest {
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        SharedStandInServer.get();
        // a fresh process: the gate's flags and the stand-ins' recordings start empty
        PolarGame.hasRequestedGameServer = false;
        PolarGame.miSDKHasInited = false;
        // With the default eCPM at 0, a played ad ends with "ecpm|0.0" and reaches no tier, unless
        // a test raises the value.
        ATAdInfo.setDefaultEcpm(0);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // These are cleared after the launch, so anything the launch itself evaluated or logged
        // does not enter a test's expected lists.
        Cocos2dxJavascriptJavaBridge.clear();
        AppLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, videoResults("error", "101") gives ["window.videoResult('error')",
     * "window.videoResult('101')"].
     */
    private static List<String> videoResults(String... codes) {
        return Arrays.stream(codes).map(c -> "window.videoResult('" + c + "')").collect(Collectors.toList());
    }

    /**
     * Returns, in log order, the messages under the host tag that start with "onLoginResult".
     */
    private static List<String> hostLoginResults() {
        return ShadowLog.getLogsForTag("POLAR_GAME:").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onLoginResult")).collect(Collectors.toList());
    }

    @Test
    public void showAdBeforeLoadSendsErrorThenPlaysOnceLoaded() {
        // ShowAd runs before the looper has let the load finish, so "error" is sent at once.
        // idle() then lets the ad load and play: start code 101, reward "1", then the eCPM on
        // close.
        PolarGame.InitAD();
        PolarGame.ShowAd("1");
        assertEquals(videoResults("error"), Cocos2dxJavascriptJavaBridge.evaluated());

        idle();

        // played exactly once: the preload after close does not replay it
        assertEquals(videoResults("error", "101", "1", "ecpm|0.0"), Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void loadedAdSendsStartEcpmTiersRewardThenEcpmOnClose() {
        PolarGame.InitAD();
        idle();
        // The eCPM is raised only after the load has finished, yet the played ad reports 160. At
        // 0, in the test above, no tier code appears at all.
        ATAdInfo.setDefaultEcpm(160);

        PolarGame.ShowAd("1");
        idle();

        // tiers are not exclusive: 160 passes >=150, >=100 and >=80, sent in that order
        assertEquals(videoResults("101", "2003", "2001", "2002", "1", "ecpm|160.0"),
                Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void bannerIsAddedHiddenAndShownOrHiddenOnRequest() {
        PolarGame.InitAD();
        idle();
        // After InitAD and idle the banner must already be in the activity's view tree, invisible
        // until ShowBanner.
        ATBannerView banner = findBanner(activity.getWindow().getDecorView());
        assertNotNull("banner added to the activity", banner);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        PolarGame.ShowBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        PolarGame.HideBanner();
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    /**
     * Depth-first search that returns the first ATBannerView in child order, or null when the tree
     * holds none.
     */
    private static ATBannerView findBanner(View view) {
        if (view instanceof ATBannerView) {
            return (ATBannerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ATBannerView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutNameAuthLoginSucceedsAtOnceWithoutChannelLogin() {
        // NEED_NAME_AUTH is a mutable static. It is restored in finally so that later tests in the
        // same process see the original value.
        boolean needNameAuth = Config.NEED_NAME_AUTH;
        Config.NEED_NAME_AUTH = false;
        try {
            // Without name auth, loginAccountResult('1') is evaluated synchronously, before any
            // idle. After idling, no channel login result is logged.
            PolarGame.RequestGameServer();
            assertEquals(Collections.singletonList("window.loginAccountResult('1')"),
                    Cocos2dxJavascriptJavaBridge.evaluated());
            idle();
            assertEquals(Collections.emptyList(), hostLoginResults());
        } finally {
            Config.NEED_NAME_AUTH = needNameAuth;
        }
    }

    @Test
    public void withNameAuthServerRequestWaitsForSdkInitThenChannelLoginStarts() {
        // This test depends on the default config requiring name auth.
        assertTrue(Config.NEED_NAME_AUTH);
        PolarGame.RequestGameServer();
        idle();
        assertEquals("init still pending: no login", Collections.emptyList(), hostLoginResults());

        // what the host's init listener does on onInitResult(1)
        PolarGame.miSDKHasInited = true;
        // The channel login starts only once both the server request and the SDK init have
        // happened. Here the request comes first; the next test reverses the order, and both end
        // in one login result.
        PolarGame.RequestMiLogin();
        idle();

        // PeldaDexPlatform.login reached the channel, which refuses while privacy is not accepted (51002 -> 5)
        assertEquals(Collections.singletonList("onLoginResult: 5"), hostLoginResults());
        assertEquals("JS is told nothing before a login succeeds", Collections.emptyList(),
                Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void withNameAuthSdkInitWaitsForServerRequestThenChannelLoginStarts() {
        // The init flag and RequestMiLogin come before any server request, so nothing may log in
        // yet.
        PolarGame.miSDKHasInited = true;
        PolarGame.RequestMiLogin();
        idle();
        assertEquals("no server request yet: no login", Collections.emptyList(), hostLoginResults());

        PolarGame.RequestGameServer();
        idle();

        assertEquals(Collections.singletonList("onLoginResult: 5"), hostLoginResults());
    }

    @Test
    public void initJuLiangTakesChannelFromHumeOrDefault() {
        // InitJuLiang prints its init line to System.out. Stdout is captured here and restored in
        // finally, together with clearing the property so later tests see no hume channel.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // When hume.channel is set, the AppLog channel is taken from it; once it is cleared,
            // "_default_" is used.
            System.setProperty("hume.channel", "hume_42");
            PolarGame.InitJuLiang();
            System.clearProperty("hume.channel");
            PolarGame.InitJuLiang();
        } finally {
            System.setOut(out);
            System.clearProperty("hume.channel");
        }
        String text = printed.toString();
        assertTrue(text, text.contains("AppLog: init aid=YOUR_APPLOG_APP_ID channel=hume_42"));
        assertTrue(text, text.contains("AppLog: init aid=YOUR_APPLOG_APP_ID channel=_default_"));
    }

    @Test
    public void loginRegisterAndHuoShanEventsReachAppLog() {
        // Events are recorded in call order. An event with empty params records only its name.
        // ad_btn_click records itself and also a gt_ad_button_click whose ad_position is the id.
        // The malformed "{id:" records nothing.
        PolarGame.Login("Auto", "1");
        PolarGame.Register();
        PolarGame.OnHuoShanEvent("level_up", "");
        PolarGame.OnHuoShanEvent("ad_btn_click", "{\"id\":\"9\"}");
        PolarGame.OnHuoShanEvent("broken", "{id:");

        assertEquals(Arrays.asList(
                "log_in {\"method\":\"Auto\",\"is_success\":true}",
                "register {\"method\":\"Auto\",\"is_success\":true}",
                "level_up",
                "ad_btn_click {\"id\":\"9\"}",
                "gt_ad_button_click {\"ad_type\":\"rewardVideo\",\"ad_position_type\":\"rewardItem\",\"ad_position\":\"9\"}"),
                AppLog.events());
    }

    @Test
    public void adShowIdTagsTheNextPlayedVideo() {
        PolarGame.Login("Auto", "1");
        idle();
        // The id 7 from ad_show becomes the ad_position of the next played video's gt_ad_show and
        // gt_ad_show_end. AppLog is cleared so that only those two events remain.
        PolarGame.OnHuoShanEvent("ad_show", "{\"id\":\"7\"}");
        AppLog.clear();

        PolarGame.ShowAd("1");
        idle();

        assertEquals(Arrays.asList(
                "gt_ad_show {\"ad_type\":\"rewardVideo\",\"ad_position_type\":\"rewardItem\",\"ad_position\":\"7\"}",
                "gt_ad_show_end {\"ad_type\":\"rewardVideo\",\"ad_position_type\":\"rewardItem\",\"ad_position\":\"7\","
                        + "\"result\":\"success\"}"),
                AppLog.events());
    }

    @Test
    public void addQQGroupStartsQqIntentWhenHandledAndFailsWhenNot() {
        // checkActivities(true) makes starting an intent that no registered activity handles fail,
        // so AddQQGroup returns false and nothing is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse("no app handles the QQ link", PolarGame.AddQQGroup());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering an activity whose filter takes VIEW and DEFAULT with the mqqopensdkapi
        // scheme makes the link resolvable. The started intent then carries that scheme and the
        // URL-encoded "k=" parameter at its end.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);

        assertTrue(PolarGame.AddQQGroup());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("mqqopensdkapi", started.getData().getScheme());
        assertTrue(started.getDataString().endsWith("k%3DYOUR_QQ_GROUP_KEY"));
    }

    @Test
    public void jsonToMapNestsObjectsAndArraysAndRejectsBadJson() {
        // Numbers and booleans become strings, and arrays become maps keyed "0", "1", and so on;
        // surrounding whitespace is accepted. Truncated JSON gives null, while text that is not
        // JSON gives an empty map.
        Map<String, Object> map = PolarGame.jsonToMap(" {\"a\":1,\"b\":{\"c\":[5,\"x\",{\"d\":true}]}} ");

        assertEquals(Map.of("a", "1", "b", Map.of("c", Map.of("0", "5", "1", "x", "2", Map.of("d", "true")))), map);
        assertNull(PolarGame.jsonToMap("{\"a\":"));
        assertEquals(Collections.emptyMap(), PolarGame.jsonToMap("plain text"));
    }
}
