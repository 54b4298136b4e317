/*
 * Launcher run under Robolectric (the host): gives the device an Android ID, writes the settings file, launches
 * AppActivity, then plays the calls file line by line (see the README for the syntax): PolarGame's static calls,
 * PeldaDexPlatform / MiGamePlatform calls, and the player's taps and typing on the top screen. It follows the screens
 * the app opens (each started activity is created and becomes the top screen; when it finishes, its result goes
 * back to the activity that started it) and prints, after each line, what reached
 * Cocos2dxJavascriptJavaBridge.evalString, the host's listener results, toasts and the texts on the top screen.
 */
package org.cocos2dx.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.xiaomi.mgp.sdk.MiGamePlatform;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PolarGame;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    static final String CALLS_PROPERTY = "launcher.calls";
    private static final String HOST_TAG = "POLAR_GAME:";
    private static final String SMS = "sms:";

    /** A screen the app opened: its controller, the activity that started it and the request code (-1: no result). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity starter, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private StandInServer server;
    private int printedEvals;
    private int printedLogs;
    private int printedToasts;

    @Test
    public void run() throws Exception {
        List<String> calls = Files.readAllLines(new File(System.getProperty(CALLS_PROPERTY)).toPath(),
                StandardCharsets.UTF_8);
        String androidId = String.format(Locale.ROOT, "%016x", new Random().nextLong());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", androidId);
        server = new StandInServer();
        server.start();
        server.writeSdkEnvFile(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        // a debug build of the app: only that reads the settings file
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        System.out.println("stand-in server: " + server.baseUrl());
        screens.add(new Screen(Robolectric.buildActivity(AppActivity.class).setup(), null, -1));
        settle();
        report("start");
        for (String line : calls) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Object result = call(line);
            settle();
            report(line + (result == null ? "" : " -> " + result));
        }
    }

    private Object call(String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        String rest = line.substring(name.length()).trim();
        if (name.equals("tap")) {
            tap(rest);
            return null;
        }
        if (name.equals("type") || name.equals("delete")) {
            String[] parts = rest.split("\\s+", 2);
            String text = parts.length < 2 ? "" : parts[1];
            int id = top().getResources().getIdentifier(parts[0], "id", top().getPackageName());
            View field = topDialog() != null ? topDialog().findViewById(id) : null;
            field = field != null ? field : top().findViewById(id);
            if (name.equals("delete")) {
                InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
                for (int i = Integer.parseInt(text); i > 0; i--) {
                    keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            } else {
                ((TextView) field).setText(text.startsWith(SMS)
                        ? server.mgp().verifyCodeOf(text.substring(SMS.length())) : text);
            }
            return null;
        }
        Class<?> target = PolarGame.class;
        Object instance = null;
        if (name.startsWith("PeldaDexPlatform.") || name.startsWith("MiGamePlatform.")) {
            target = name.startsWith("P") ? PeldaDexPlatform.class : MiGamePlatform.class;
            instance = target.getMethod("getInstance").invoke(null);
            name = name.substring(name.indexOf('.') + 1);
        }
        for (Method method : target.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) == (instance != null)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            int given = 0;
            for (Class<?> type : types) {
                given += Activity.class.isAssignableFrom(type) ? 0 : 1;
            }
            String[] parts = given == 0 ? new String[0] : rest.split("\\s+", given);
            if (parts.length == 1 && parts[0].isEmpty()) {
                parts = new String[0];
            }
            if (parts.length != given) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0, part = 0; i < types.length; i++) {
                args[i] = Activity.class.isAssignableFrom(types[i]) ? top() : convert(parts[part++], types[i]);
            }
            return method.invoke(instance, args);
        }
        throw new IllegalArgumentException("no call for: " + line);
    }

    /** A line's text as the parameter's type; a bean (e.g. PayParams) from a JSON object through its setters. */
    private static Object convert(String text, Class<?> type) throws Exception {
        if (type == String.class) {
            return text;
        } else if (type == int.class) {
            return Integer.valueOf(text);
        } else if (type == long.class) {
            return Long.valueOf(text);
        } else if (type == double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class) {
            return Boolean.valueOf(text);
        }
        Object bean = type.getConstructor().newInstance();
        JSONObject json = new JSONObject(text);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                    method.invoke(bean, convert(json.getString(key), method.getParameterTypes()[0]));
                    break;
                }
            }
        }
        return bean;
    }

    /** Taps the first view on the top screen that shows the text (or has it as its description): it, its list row, or the parent that takes clicks. */
    private void tap(String text) {
        View view = find(topDialog() != null ? topDialog().getWindow().getDecorView()
                : top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first visible view under view that shows the text or has it as its description, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity top() {
        return screens.get(screens.size() - 1).controller.get();
    }

    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getWindow() != null ? dialog : null;
    }

    /** Runs the main looper while the app works, creating the screens it starts and closing the ones it finishes. */
    private void settle() throws InterruptedException {
        ShadowActivity starts = shadowOf(screens.get(0).controller.get());
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (ShadowActivity.IntentForResult start = starts.getNextStartedActivityForResult(); start != null;
                    start = starts.getNextStartedActivityForResult()) {
                Class<? extends Activity> type = appActivity(start.intent.getComponent() == null ? null
                        : start.intent.getComponent().getClassName());
                if (type == null) {
                    System.out.println("  started outside the app: " + start.intent);
                    continue;
                }
                screens.add(new Screen(Robolectric.buildActivity(type, start.intent).setup(), top(),
                        start.requestCode));
            }
            for (int s = screens.size() - 1; s > 0; s--) {
                Screen screen = screens.get(s);
                if (screen.controller.get().isFinishing()) {
                    screens.remove(s);
                    ShadowActivity shadow = shadowOf(screen.controller.get());
                    screen.controller.pause().stop().destroy();
                    if (screen.requestCode >= 0) {
                        shadowOf(screen.starter).receiveResult(screen.controller.getIntent(), shadow.getResultCode(),
                                shadow.getResultIntent());
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(String className) {
        try {
            Class<?> type = className == null ? null : Class.forName(className);
            return type != null && Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void report(String title) {
        System.out.println("\n== " + title);
        List<String> evals = Cocos2dxJavascriptJavaBridge.evaluated();
        for (; printedEvals < evals.size(); printedEvals++) {
            System.out.println("  evalString: " + evals.get(printedEvals));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(HOST_TAG);
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("  listener: " + logs.get(printedLogs).msg);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; printedToasts < toasts.size(); printedToasts++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(printedToasts)), "text"));
        }
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        if (topDialog() != null) {
            collect(topDialog().getWindow().getDecorView(), texts);
        }
        System.out.println("  screen " + top().getClass().getSimpleName() + ": " + texts);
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
