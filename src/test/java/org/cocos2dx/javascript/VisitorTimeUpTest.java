package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameFlowTest.click;
import static org.cocos2dx.launcher.StartRun.find;
import static org.cocos2dx.server.Await.awaitValue;
import static org.cocos2dx.server.Await.idle;
import static org.cocos2dx.server.Await.nextScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

/** A visitor's 60 minutes run out: the time-up screen's buttons, as the player taps them. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTimeUpTest {

    @Test
    public void goBindOpensAccountLinkingAndQuitNowQuits() throws Exception {
        SharedStandInServer.get();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        awaitValue(() -> ShadowLog.getLogsForTag("POLAR_GAME:").stream().anyMatch(l -> l.msg.startsWith("onInitResult: 1"))
                ? true : null);

        // the game logs in as a tourist: the channel starts a visitor session and its minute tick
        PeldaDexPlatform.getInstance().touristLogin(game);
        Runnable tick = awaitValue(() -> ReflectionHelpers.getField(VisitorCounterService.get(), "mRunnable"));
        String visitorId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        // 59 minutes played before; the next minute's tick (the scheduler's, run here at once) ends the visit
        SharedPreferencesUtil.getInstance().saveInt(visitorId, 59);
        tick.run();
        Activity timeUp = nextScreen(game, ProtectionActivity.class);
        assertNotNull(find(timeUp.getWindow().getDecorView(), "游客体验已结束"));

        click(timeUp.getWindow().getDecorView(), "去绑定");
        assertFalse(timeUp.isFinishing());
        Activity linking = nextScreen(game, UserActivity.class);
        assertNotNull(find(linking.getWindow().getDecorView(), "关联账号"));

        // back from linking, the player quits instead (the exit itself is due 250 ms later: not run here)
        click(timeUp.getWindow().getDecorView(), "立即退出");
        assertTrue(timeUp.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
