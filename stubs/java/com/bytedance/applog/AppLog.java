// Stand-in for the ByteDance AppLog (Ocean Engine) SDK: the event log. Events are not sent
// anywhere; each one is printed and kept, so the launcher and tests can read them.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppLog {

    private static final List<String> sEvents = new ArrayList<>();
    /** The device id, made once per run. */
    private static final String sDid = UUID.randomUUID().toString();

    public static void init(Context context, InitConfig config) {
        System.out.println("AppLog: init aid=" + config.getAid() + " channel=" + config.getChannel());
    }

    /**
     * Ignored in this stub; the real SDK turns encryption and compression of its uploads on or
     * off.
     */
    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void onResume(Context context) {
        System.out.println("AppLog: onResume");
    }

    public static void onPause(Context context) {
        System.out.println("AppLog: onPause");
    }

    public static String getDid() {
        return sDid;
    }

    public static void setUserUniqueID(String id) {
        System.out.println("AppLog: user unique id " + id);
    }

    public static void onEventV3(String event) {
        record(event);
    }

    /** An event is kept as its name, then a space and its params as JSON when it has params. */
    public static void onEventV3(String event, JSONObject params) {
        record(params == null ? event : event + " " + params);
    }

    private static void record(String entry) {
        System.out.println("AppLog event: " + entry);
        synchronized (sEvents) {
            sEvents.add(entry);
        }
    }

    /** Every event given so far, oldest first (a copy). */
    public static List<String> events() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void clear() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }
}
