// Stand-in for the Xiaomi OneTrack analytics SDK: the tracker. Nothing is sent anywhere; every
// event it is asked to track is printed and kept, so the launcher and tests can read them.
package com.xiaomi.onetrack;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneTrack {

    public enum Mode {
        SDK
    }

    private static final List<String> sTracked = new ArrayList<>();
    private static volatile boolean sDisabled;

    private OneTrack() {
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        System.out.println("OneTrack: createInstance appId=" + configuration.getAppId()
                + " channel=" + configuration.getChannel());
        return new OneTrack();
    }

    /** While disabled, nothing is tracked. */
    public static void setDisable(boolean disable) {
        sDisabled = disable;
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        System.out.println("OneTrack: custom privacy policy accepted=" + accepted);
    }

    /** An event is kept as its name, a space and its params. */
    public void track(String eventName, Map<String, Object> params) {
        record(eventName + " " + params);
    }

    /** Kept as "ServiceQualityEvent " and the event's fields. */
    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        record("ServiceQualityEvent " + event);
    }

    private static void record(String entry) {
        if (sDisabled) {
            return;
        }
        System.out.println("OneTrack track: " + entry);
        synchronized (sTracked) {
            sTracked.add(entry);
        }
    }

    /** Every event tracked so far, oldest first (a copy). */
    public static List<String> tracked() {
        synchronized (sTracked) {
            return new ArrayList<>(sTracked);
        }
    }

    public static void clear() {
        synchronized (sTracked) {
            sTracked.clear();
        }
    }
}
