/*
 * Launches AppActivity under Robolectric with the shared StandInServer and checks start-up
 * behaviour. SDK init stops at the channel privacy dialog without reporting an init result. An
 * uncaught exception on another thread leaves one Java tombstone and a tracked crash event.
 * Reading the device id keeps the IMEI and the Android id out of the log. Each test launches on
 * its own and idles the main looper, so posted start-up work runs before the assertions.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.server.Await.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.utils.DeviceHelper;
import com.xiaomi.onetrack.OneTrack;

import org.cocos2dx.server.SharedStandInServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void launchRunsSdkInitUpToChannelPrivacyDialog() throws Exception {
        // The server is obtained before launch, so the SDKs find it running from their first
        // request.
        SharedStandInServer.get();

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Idling runs the start-up work posted to the main looper, which is what shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, PolarGame.mActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog shown", dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        // Collects every TextView text in the dialog's view tree; the three labels below must all
        // be among them.
        collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("用户隐私") && texts.contains("同意") && texts.contains("拒绝"));
        // init waits for the player's answer: no result reaches the host yet
        assertEquals(new ArrayList<String>(), ShadowLog.getLogsForTag("POLAR_GAME:").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onInitResult")).collect(Collectors.toList()));
    }

    @Test
    public void uncaughtWorkerExceptionAfterLaunchLeavesATombstoneAndIsReportedAsAJavaCrash() throws Exception {
        SharedStandInServer.get();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The thread has no handler of its own, so the exception goes to the process's default
        // uncaught handler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        });
        worker.start();
        // The uncaught handler runs on the dying thread, so join() returns only after it has
        // written its files.
        worker.join();

        // Looks in the external files "xcrash" directory for names ending in .java.xcrash; exactly
        // one must exist.
        String[] tombstones = activity.getExternalFilesDir("xcrash").list((dir, name) -> name.endsWith(".java.xcrash"));
        assertEquals(1, tombstones.length);
        // \b before type keeps a key like subtype=0 from matching, and [,}] after 0 keeps type=01
        // from matching.
        awaitValue(() -> OneTrack.tracked().stream().filter(e -> e.startsWith("collapse ")
                && e.contains("tip=165.0.0.0.9426") && e.matches(".*\\btype=0[,}].*")).findFirst().orElse(null));
    }

    @Test
    public void deviceStampReadsTheImeiAndLogsNoneOfTheDeviceIds() throws Exception {
        SharedStandInServer.get();
        Context app = RuntimeEnvironment.getApplication();
        // The slot-0 IMEI and the Android id are set before launch, so start-up code reading them
        // sees these values.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "864208031234567");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d3c41");
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // what the channel SDK does to each request it reports the device in
        DeviceHelper.deviceStamp(new JSONObject());
        // getDeviceId returns the slot-0 IMEI set above.
        assertEquals("864208031234567", DeviceHelper.getDeviceId(app));
        // No log message may contain either id, whether from the stamp call or from the launch
        // before it.
        assertEquals(new ArrayList<String>(), ShadowLog.getLogs().stream().map(l -> l.msg)
                .filter(m -> m.contains("864208031234567") || m.contains("5f1c2a9e0b7d3c41")).collect(Collectors.toList()));
    }

    /**
     * Depth-first walk that adds a TextView's text before visiting children. Buttons are
     * TextViews, so button labels are collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
