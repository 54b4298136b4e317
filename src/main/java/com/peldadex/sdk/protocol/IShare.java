/*
 * Share plugin, type 4: each of the three calls takes the same ShareParams.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.bean.ShareParams;

public interface IShare extends IPlugin {

    int PLUGIN_TYPE = 4;

    void share(ShareParams shareParams);

    void sharePhoto(ShareParams shareParams);

    void shareLink(ShareParams shareParams);
}
