package org.cocos2dx.javascript;

import static org.cocos2dx.server.Await.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.onetrack.OneTrack;

import org.cocos2dx.server.SharedStandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void launchRunsSdkInitUpToChannelPrivacyDialog() throws Exception {
        SharedStandInServer.get();

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, PolarGame.mActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog shown", dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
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

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        });
        worker.start();
        worker.join();

        String[] tombstones = activity.getExternalFilesDir("xcrash").list((dir, name) -> name.endsWith(".java.xcrash"));
        assertEquals(1, tombstones.length);
        awaitValue(() -> OneTrack.tracked().stream().filter(e -> e.startsWith("collapse ")
                && e.contains("tip=165.0.0.0.9426") && e.matches(".*\\btype=0[,}].*")).findFirst().orElse(null));
    }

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
