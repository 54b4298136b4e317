/*
 * Actions the user center view can trigger: switching account and opening a module.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.model.CenterModel;

public interface ICenterPresenter {
    void changeAccount(Activity activity);

    void openPluginsModule(Activity activity, CenterModel data);
}
