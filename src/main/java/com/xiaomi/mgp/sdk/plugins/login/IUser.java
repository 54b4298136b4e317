/*
 * Contract for a channel login plugin: init with SDK configurations, start a login that reports
 * through OnLoginUserCallback, receive activity results, and release resources on destroy.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;

/**
 * 渠道登录插件
 */
public interface IUser {

    void init(Activity activity, SDKConfigurations configurations);

    void login(Activity activity, OnLoginUserCallback loginUserCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
