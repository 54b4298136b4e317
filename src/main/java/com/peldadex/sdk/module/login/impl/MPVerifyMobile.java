/*
 * Verification-code login provider: init and quit only log, while login tracks a view bean and
 * then opens VCOauthActivity without a transition animation.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;

public class MPVerifyMobile implements IPluginMobile {

    @Override
    public void init(Context context, SetupConfig config) {
        Log.d("MiGameSDK", "MPVerifyMobile call init");

    }

    @Override
    public void login(Context context) {

        // A null context is rejected up front with an IllegalArgumentException.
        if (context == null) {
            throw new IllegalArgumentException("current context cannot be null !!!");
        }

        Analytics.track(BeanFactory.createView("165.69.0.1.10726"));

        Intent intent = new Intent(context, VCOauthActivity.class);
        // setFlags replaces any flags already on the intent, leaving only
        // FLAG_ACTIVITY_NO_ANIMATION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);

    }

    @Override
    public void quit(Context context) {
        Log.d("MiGameSDK", "MPVerifyMobile call quit");
    }
}
