/*
 * Forwards create, new-intent and response events from the external callback activities,
 * unchanged, to the channel game SDK singleton. PeldaDexSDK calls these methods once an instance
 * has been registered with it.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * 微信回调Activity（WXEntryActivity / WXPayEntryActivity）的事件，经 PeldaDexSDK 转给渠道SDK。
 */
public class OSDKExternalCallback {

    public void onCreate(Activity activity) {
        MiGameSdk.getInstance().onExternalActivityCreate(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        MiGameSdk.getInstance().onExternalActivityNewIntent(activity, intent);
    }

    public void onResp(Activity activity, Bundle bundle) {
        // The bundle and the activity are handed over as received; no fields are read here.
        MiGameSdk.getInstance().onExternalCallback(activity, bundle);
    }
}
