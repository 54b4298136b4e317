/*
 * Launches the game, accepts the channel's privacy dialog by clicking its button, and waits for
 * the host's init-success log line. It then runs tourist login for the device twice and compares
 * the results. Both logins must yield the same PeldaDex user id, only one first-tourist-login line
 * may appear, and the server must record the user's grant state.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.server.Await.await;
import static org.cocos2dx.server.Await.awaitValue;
import static org.cocos2dx.server.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.platform.PeldaDexPlatform;

import org.cocos2dx.server.PeldaDexHandlers;
import org.cocos2dx.server.SharedStandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Tourist login from the launched game, after the player agreed to the channel's privacy terms. */
@RunWith(RobolectricTestRunner.class)
public class TouristLoginTest {

    @Test
    public void afterAgreeingDeviceTouristLoginKeepsTheDevicesTouristAndOnlyItsFirstLoginIsReportedAsFirst()
            throws Exception {
        PeldaDexHandlers server = SharedStandInServer.get().peldaDex();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // the device's Android ID, where DeviceUtils reads it (a device answers System's android_id from Secure)
        Settings.System.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d3c41");
        idle();
        // The accept button's id belongs to the channel's resources, so it is looked up by name.
        // It is clicked after idle, once the dialog has been shown.
        ShadowDialog.getLatestDialog().findViewById(game.getResources()
                .getIdentifier("btn_apply_accepted", "id", game.getPackageName())).performClick();
        await(() -> hostLogs("onInitResult: 1") > 0);

        String first = touristLoginForDevice(game);
        String second = touristLoginForDevice(game);

        assertEquals(first, second);
        assertEquals(1, hostLogs("onFirstTouristLogin"));
        // grantStateOf is polled until the server has recorded a state for the tourist's user id,
        // and that state must be "1".
        assertEquals("1", awaitValue(() -> server.grantStateOf(Long.parseLong(first))));
        assertTrue(ReportSDK.getInstance().isCustomPrivacyPolicyAccepted());
    }

    /** The PeldaDex user id the host's login result came with. */
    private static String touristLoginForDevice(AppActivity game) {
        // Existing "onLoginResult: 4" lines are counted first, so the wait ends only on a new one.
        // The user id is then read from the SDK's token.
        long logins = hostLogs("onLoginResult: 4");
        PeldaDexPlatform.getInstance().touristLoginForDevice(game);
        await(() -> hostLogs("onLoginResult: 4") > logins);
        return PeldaDexSDK.getInstance().getUToken().getUserID();
    }

    private static long hostLogs(String text) {
        return ShadowLog.getLogsForTag("POLAR_GAME:").stream().filter(l -> l.msg.startsWith(text)).count();
    }
}
