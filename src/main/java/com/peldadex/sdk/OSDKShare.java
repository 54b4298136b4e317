/*
 * Share wrapper over OSDK: share and shareLink both send a web-page share, sharePhoto sends an
 * image share, and isSupportMethod checks a fixed list of names.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.protocol.IShare;
import com.peldadex.sdk.utils.Arrays;

public class OSDKShare implements IShare {

    private String[] supportedMethods = {
            "share",
            "shareLink",
            "sharePhoto",
    };

    @Override
    public void share(ShareParams shareParams) {
        // A plain share is sent as a link share, the same as shareLink.
        OSDK.getInstance().shareLink(shareParams);
    }

    @Override
    public void shareLink(ShareParams shareParams) {
        OSDK.getInstance().shareLink(shareParams);
    }

    @Override
    public void sharePhoto(ShareParams shareParams) {
        OSDK.getInstance().sharePhoto(shareParams);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }
}
