/*
 * Drives the platform account flow through PlatformProxy screens opened from a launched
 * AppActivity: register, log in, change the password, log in again. It also checks that an HTTP
 * reply cut off mid-body reaches the listener as a failure. startPlatform launches the game, runs
 * the main looper and inits PlatformProxy with a listener that appends "kind code ..." strings to
 * results. Later checks read either those strings or the latest toast. Each screen is reached with
 * nextScreen after a proxy call, filled with type and submitted by a click whose outcome is
 * awaited, because the replies come asynchronously. startPlatform must run before any proxy call,
 * since it sets game.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.server.Await.awaitValue;
import static org.cocos2dx.server.Await.idle;
import static org.cocos2dx.server.Await.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.platformsdk.PlatformProxy;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFLoginActivity;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFModifyActivity;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFRegisterActivity;
import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;

import org.cocos2dx.server.ServerCrypto;
import org.cocos2dx.server.SharedStandInServer;
import org.cocos2dx.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The platform-account job as the game drives it through PlatformProxy, against the stand-in's /pf endpoints. */
@RunWith(RobolectricTestRunner.class)
public class PlatformAccountTest {

    /**
     * Listener callbacks write this list while awaitValue polls it, so a list that allows
     * concurrent reads and writes is used.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private AppActivity game;

    @Test
    public void registerLoginAndPasswordChangeReachTheGame() throws Exception {
        startPlatform();

        // The same account is registered twice. The first pass expects the success toast and the
        // second the already-registered toast, so the server keeps the account between the two
        // calls.
        for (String toast : new String[]{"注册成功", "该账号已被注册"}) {
            PlatformProxy.getInstance().register(game);
            PFRegisterActivity register = nextScreen(game, PFRegisterActivity.class);
            type(register, R.id.pf_register_edit_account, "player2024");
            type(register, R.id.pf_register_edit_password, "secret1");
            type(register, R.id.pf_register_edit_again_password, "secret1");
            assertEquals(toast, tapForToast(register, R.id.pf_register_btn_confirm));
        }

        PlatformProxy.getInstance().login(game);
        PFLoginActivity login = nextScreen(game, PFLoginActivity.class);
        type(login, R.id.pf_login_edit_account, "player2024");
        type(login, R.id.pf_login_edit_password, "wrong12");
        // A wrong password must be refused with a toast first. logIn then reuses this same screen
        // and replaces only the password field.
        assertEquals("密码错误", tapForToast(login, R.id.pf_login_btn_confirm));
        // The result splits as [login, code, uid, sToken, pToken, hint], so index 2 is the uid, 3
        // the sToken, 4 the pToken and 5 the hint.
        String[] loggedIn = logIn(login, "secret1");
        // the stand-in's tokens: pToken = md5(sToken + md5(password))
        assertEquals(ServerCrypto.md5(loggedIn[3] + ServerCrypto.md5("secret1")), loggedIn[4]);
        // The hint keeps the first and last characters of "player2024" and puts three stars
        // between them.
        assertEquals("p***4", loggedIn[5]);

        PlatformProxy.getInstance().modify(game);
        PFModifyActivity modify = nextScreen(game, PFModifyActivity.class);
        assertEquals("账号：player2024", ((TextView) modify.findViewById(R.id.pf_modify_text_account)).getText().toString());
        type(modify, R.id.pf_modify_edit_old_password, "secret1");
        type(modify, R.id.pf_modify_edit_new_password, "secret2");
        type(modify, R.id.pf_modify_edit_again_password, "secret2");
        assertEquals("密码修改成功", tapForToast(modify, R.id.pf_modify_btn_submit));
        // The modify result reports code 5, the same code that successful init and login report in
        // this flow.
        assertEquals("modify 5", results.get(results.size() - 1));
        assertFalse("no password kept on the device",
                game.getSharedPreferences("platform_sdk_prefs", 0).getAll().containsValue("secret2"));

        // The second login screen comes prefilled with the last account, and the new password must
        // give back the same uid as before.
        PlatformProxy.getInstance().login(game);
        login = nextScreen(game, PFLoginActivity.class);
        assertEquals("player2024", ((EditText) login.findViewById(R.id.pf_login_edit_account)).getText().toString());
        assertEquals(loggedIn[2], logIn(login, "secret2")[2]);
    }

    @Test
    public void aReplyCutOffMidBodyStillReachesTheListenerAsANetworkError() throws Exception {
        StandInServer server = SharedStandInServer.get();
        startPlatform();
        server.route("/pf/cut", request -> {
            HttpExchange exchange = ReflectionHelpers.getField(request, "exchange");
            // The header promises 100 bytes, but only the 10-byte start of a JSON object is
            // written before the exchange closes.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"code\":0,".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            exchange.close(); // 100 bytes promised, 10 sent: the connection drops
            return StandInServer.Reply.json("");
        });
        List<String> answers = new CopyOnWriteArrayList<>();
        PFHttpHelper.synPost("/pf/cut", new JSONObject(), new PFHttpHelper.IHttpListener() {
            public void onSuccess(int code, JSONObject result) { answers.add("success " + code); }
            public void onFailed(int code, String result) { answers.add("failed " + code + " " + result); }
        });
        // The helper must call onFailed with the status 200 it already received and its
        // network-error text, not onSuccess with partial JSON. awaitValue polls until the first
        // answer arrives.
        assertEquals("failed 200 网络开小差啦，请稍后重试", awaitValue(() -> answers.isEmpty() ? null : answers.get(0)));
    }

    /** The game and the platform SDK's init through PlatformProxy; the listener's results go to results. */
    private void startPlatform() throws Exception {
        SharedStandInServer.get();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        PlatformProxy.getInstance().init(game, new PlatformProxy.IPlatformListener() {
            public void onPlatformInitResult(int code, String result) { results.add("init " + code); }
            public void onPlatformRegisterReuslt(int code, String result) { results.add("register " + code); }
            public void onPlatformLoginResult(int code, String uid, String sToken, String pToken, String hint) {
                results.add("login " + code + " " + uid + " " + sToken + " " + pToken + " " + hint);
            }
            public void onPlatformModifyResult(int code, String result) { results.add("modify " + code); }
        });
        // Exactly one result, init with code 5, must exist before any test step runs.
        assertEquals(Arrays.asList("init 5"), results);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The toast count is taken before the click, so a toast shown earlier is not mistaken for this
     * click's toast. The latest toast's text is returned only once the count has grown.
     */
    private static String tapForToast(Activity screen, int button) {
        int before = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        return awaitValue(() -> ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null);
    }

    /** Logs in with the password on the login screen; the game's login result, split at spaces. */
    private String[] logIn(PFLoginActivity login, String password) {
        // results.get(before) is the first result produced after this click, so results from
        // earlier logins are ignored.
        int before = results.size();
        type(login, R.id.pf_login_edit_password, password);
        login.findViewById(R.id.pf_login_btn_confirm).performClick();
        String result = awaitValue(() -> results.size() > before ? results.get(before) : null);
        // The whole result string is the assertion message, so a failed login shows its code and
        // fields.
        assertTrue(result, result.startsWith("login 5 "));
        return result.split(" ");
    }
}
