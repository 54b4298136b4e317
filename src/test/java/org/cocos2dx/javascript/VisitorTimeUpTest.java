package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameFlowTest.click;
import static org.cocos2dx.launcher.StartRun.find;
import static org.cocos2dx.server.Await.awaitValue;
import static org.cocos2dx.server.Await.idle;
import static org.cocos2dx.server.Await.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.view.View;

import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.plugins.VisitorCounterService;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.cocos2dx.server.SharedStandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** A visitor's minutes: a bind tip on the way, then the 60 minutes run out; the buttons, as the player taps them. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTimeUpTest {

    @Test
    public void tipInTheBackgroundLinksThisVisitorThenTimeUpsGoBindOpensAccountLinkingAndQuitNowQuits() throws Exception {
        // Must run before the activity is built, so the SDK's first class loads already see the
        // env file and the debuggable flag.
        SharedStandInServer.get();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        // Waits for the init-success log line; the ternary maps "not yet" to null, the only thing
        // awaitValue keeps waiting on.
        awaitValue(() -> ShadowLog.getLogsForTag("POLAR_GAME:").stream().anyMatch(l -> l.msg.startsWith("onInitResult: 1"))
                ? true : null);

        // the game logs in as a tourist: the channel starts a visitor session and its minute tick
        PeldaDexPlatform.getInstance().touristLogin(game);
        // Returns once the visitor service holds its minute runnable; this test runs it by hand
        // instead of waiting a real minute.
        Runnable tick = awaitValue(() -> ReflectionHelpers.getField(VisitorCounterService.get(), "mRunnable"));
        String visitorId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        // 14 minutes played before, the game in the background: the 15-minute tip is a dialog, its bind links this visitor
        SharedPreferencesUtil.getInstance().saveInt(visitorId, 14);
        setImportance(game, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        tick.run();
        idle();
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(tip, "绑定账号");
        Activity tipLinking = nextScreen(game, UserActivity.class);
        assertEquals(visitorId, tipLinking.getIntent().getBundleExtra("extra_data").getString("visitorId"));
        // back in the game, the player puts the tip off: counting goes on
        setImportance(game, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        click(tip, "稍后再说");
        // Fetched anew, so the tick run next is whatever the service holds once the tip is put
        // off.
        tick = awaitValue(() -> ReflectionHelpers.getField(VisitorCounterService.get(), "mRunnable"));

        // 59 minutes played before; the next minute's tick (the scheduler's, run here at once) ends the visit
        SharedPreferencesUtil.getInstance().saveInt(visitorId, 59);
        // 59 plus this tick's minute is 60, the end of the visit.
        tick.run();
        Activity timeUp = nextScreen(game, ProtectionActivity.class);
        assertNotNull(find(timeUp.getWindow().getDecorView(), "游客体验已结束"));

        click(timeUp.getWindow().getDecorView(), "去绑定");
        // The time-up screen stays open under the linking screen, so the player can come back to
        // it.
        assertFalse(timeUp.isFinishing());
        Activity linking = nextScreen(game, UserActivity.class);
        assertNotNull(find(linking.getWindow().getDecorView(), "关联账号"));

        // back from linking, the player quits instead (the exit itself is due 250 ms later: not run here)
        click(timeUp.getWindow().getDecorView(), "立即退出");
        assertTrue(timeUp.isFinishing());
        // Quitting opens no other screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Makes this process the only one ActivityManager reports, with the given importance,
     * replacing any list set before.
     */
    private static void setImportance(Activity game, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
