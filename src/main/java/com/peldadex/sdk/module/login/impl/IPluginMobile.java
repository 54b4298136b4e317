/*
 * Contract for a phone login provider: init with a config first, then login, then quit.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;

import com.peldadex.sdk.module.login.SetupConfig;

public interface IPluginMobile {

    void init(Context context, SetupConfig config);

    void login(Context context);

    void quit(Context context);

}
