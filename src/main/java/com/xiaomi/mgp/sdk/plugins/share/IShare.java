/*
 * Contract for a channel share plugin: initialise it with an activity, send a link or photo share,
 * and pass activity results on to it.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道分享插件
 */
public interface IShare {

    void init(Activity activity);

    void shareLink(MiGameShareParams shareParams);

    void sharePhoto(MiGameShareParams shareParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
