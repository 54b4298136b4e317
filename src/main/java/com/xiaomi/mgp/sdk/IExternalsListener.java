/*
 * Callbacks for an activity started from outside the game: its creation, each new intent it
 * receives, and a result bundle it passes on.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 第三方拉起的Activity(如微信回调页)的回调
 */
public interface IExternalsListener {

    void onExternalActivityCreate(Activity activity);

    void onExternalActivityNewIntent(Activity activity, Intent intent);

    void onExternalCallback(Activity activity, Bundle bundle);
}
