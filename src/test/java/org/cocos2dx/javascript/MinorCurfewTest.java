package org.cocos2dx.javascript;

import static org.cocos2dx.launcher.StartRun.find;
import static org.cocos2dx.server.Await.idle;
import static org.cocos2dx.server.Await.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;

import org.cocos2dx.server.MgpHandlers;
import org.cocos2dx.server.SharedStandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A minor plays into the curfew. Its own process: the channel binds its lifecycle callback to the application of
 * the test that logs in, and the alarm screen must start in that one.
 */
@RunWith(RobolectricTestRunner.class)
public class MinorCurfewTest {

    @Test
    public void minorOf13AtCurfewGetsOneAlarmScreenAndOneForcedReport() throws Exception {
        GameFlowTest.login();
        MgpHandlers mgp = SharedStandInServer.get().mgp();
        mgp.setAge(GameFlowTest.userId, 13);
        mgp.setPlayTime(GameFlowTest.userId, 0, 90, 0);

        // paying has the channel check the real name again: a minor now, whose play time it reports at once
        GameFlowTest.pay(6.0);
        // The rest message on the protection screen is what shows this is the curfew alarm and not
        // another protection screen.
        Activity alarm = nextScreen(GameFlowTest.game, ProtectionActivity.class);
        assertNotNull(find(alarm.getWindow().getDecorView(), "好好休息，才能健康成长哦"));

        // a report restarted by the alarm screen's start would go out at once
        Thread.sleep(2000);
        idle();
        // These are exact counts, not presence checks. A second report or forced dialog sent when
        // the alarm screen restarts the report would make them 2.
        assertEquals(1, count("MinorReportService onSuccess", "\"fatigueRemindStatus\":3"));
        assertEquals(1, count("showProtectionDialog is force dialog:true", ""));
    }

    /**
     * Counts lines under the MiGameSDK tag that start with prefix and contain part. An empty part
     * matches every line with the prefix.
     */
    private static long count(String prefix, String part) {
        return ShadowLog.getLogsForTag("MiGameSDK").stream()
                .filter(l -> l.msg.startsWith(prefix) && l.msg.contains(part)).count();
    }
}
