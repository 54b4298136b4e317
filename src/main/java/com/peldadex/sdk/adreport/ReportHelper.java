package com.peldadex.sdk.adreport;

import android.util.Log;

import com.peldadex.sdk.adreport.bean.FcOrderInfo;

/**
 * Entry point of the ad-attribution report used by FCReporter. No attribution SDK is bundled with
 * this app, so the events are only written to the log.
 */
public class ReportHelper {

    private static ReportHelper mInstance;

    public static synchronized ReportHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ReportHelper();
        }
        return mInstance;
    }

    private ReportHelper() {
    }

    public void onRegister(String uid, String method, boolean isSuccess) {
        Log.d("PeldaDexSDK", "ad report register uid=" + uid + " success=" + isSuccess);
    }

    public void onLoginFinished(String uid, String method, boolean isSuccess) {
        Log.d("PeldaDexSDK", "ad report login uid=" + uid + " success=" + isSuccess);
    }

    public void onPurchaseFinished(FcOrderInfo info, boolean isSuccess) {
        Log.d("PeldaDexSDK", "ad report purchase " + info + " success=" + isSuccess);
    }

    public void onLogout() {
        Log.d("PeldaDexSDK", "ad report logout");
    }

    public void reportCustom(String eventName, String data) {
        Log.d("PeldaDexSDK", "ad report custom event=" + eventName);
    }

    public void onPause() {
        Log.d("PeldaDexSDK", "ad report pause");
    }

    public void onResume() {
        Log.d("PeldaDexSDK", "ad report resume");
    }

    public void onDestory() {
        Log.d("PeldaDexSDK", "ad report destroy");
    }
}
