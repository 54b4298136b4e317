// Stand-in for the outside ad-attribution SDK's entry point that FCReporter calls. Events are not sent
// anywhere; each one is logged and kept, so the launcher and tests can read them.
package com.peldadex.sdk.adreport;

import android.util.Log;

import com.peldadex.sdk.adreport.bean.FcOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ReportHelper {

    private static ReportHelper mInstance;

    private final List<String> mEvents = new ArrayList<>();

    public static synchronized ReportHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ReportHelper();
        }
        return mInstance;
    }

    private ReportHelper() {
    }

    public void onRegister(String uid, String method, boolean isSuccess) {
        keep("register uid=" + uid + " method=" + method + " success=" + isSuccess);
    }

    public void onLoginFinished(String uid, String method, boolean isSuccess) {
        keep("login uid=" + uid + " method=" + method + " success=" + isSuccess);
    }

    public void onPurchaseFinished(FcOrderInfo info, boolean isSuccess) {
        keep("purchase " + info + " success=" + isSuccess);
    }

    public void onLogout() {
        keep("logout");
    }

    public void reportCustom(String eventName, String data) {
        keep("custom event=" + eventName + " data=" + data);
    }

    public void onPause() {
        keep("pause");
    }

    public void onResume() {
        keep("resume");
    }

    public void onDestory() {
        keep("destroy");
    }

    /** What the app has reported so far, oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(mEvents);
    }

    private synchronized void keep(String event) {
        Log.d("PeldaDexSDK", "ad report " + event);
        mEvents.add(event);
    }
}
