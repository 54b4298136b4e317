/*
 * Launcher run under Robolectric (the host): writes the settings file, launches AppActivity, then calls
 * PolarGame's static methods as listed in the calls file (one call a line: name and arguments split by
 * spaces, the last argument taking the rest of the line) and prints, after each call, what reached
 * Cocos2dxJavascriptJavaBridge.evalString, the host's listener results and the texts on screen.
 */
package org.cocos2dx.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PolarGame;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.server.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    static final String CALLS_PROPERTY = "launcher.calls";
    private static final String HOST_TAG = "POLAR_GAME:";
    private int printedEvals;
    private int printedLogs;

    @Test
    public void run() throws Exception {
        List<String> calls = Files.readAllLines(new File(System.getProperty(CALLS_PROPERTY)).toPath(),
                StandardCharsets.UTF_8);
        StandInServer server = new StandInServer();
        server.start();
        server.writeSdkEnvFile(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        System.out.println("stand-in server: " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        report("start", activity);
        for (String line : calls) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Object result = call(line);
            settle();
            report(line + (result == null ? "" : " -> " + result), activity);
        }
    }

    private static Object call(String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        for (Method method : PolarGame.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String rest = line.substring(name.length()).trim();
            String[] parts = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
            if (parts.length == 1 && parts[0].isEmpty()) {
                parts = new String[0];
            }
            if (parts.length != types.length) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? Integer.valueOf(parts[i]) : parts[i];
            }
            return method.invoke(null, args);
        }
        throw new IllegalArgumentException("no PolarGame method for: " + line);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(String title, Activity activity) {
        System.out.println("== " + title);
        List<String> evals = Cocos2dxJavascriptJavaBridge.evaluated();
        for (; printedEvals < evals.size(); printedEvals++) {
            System.out.println("  evalString: " + evals.get(printedEvals));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(HOST_TAG);
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("  listener: " + logs.get(printedLogs).msg);
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("  screen: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getClass().getName().startsWith("com.anythink.")) {
            texts.add("[" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
