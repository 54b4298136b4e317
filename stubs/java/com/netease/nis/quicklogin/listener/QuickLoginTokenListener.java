// Stand-in for the NetEase Yidun quick-login SDK: result of the one-tap (onePass) token request.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    public abstract void onGetTokenError(String YDToken, String msg);

    /**
     * The user left the auth page without logging in.
     */
    public void onCancelGetToken() {
    }
}
