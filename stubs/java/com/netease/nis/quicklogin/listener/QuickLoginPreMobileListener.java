// Stand-in for the NetEase Yidun quick-login SDK: result of fetching the masked phone number.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginPreMobileListener {

    public abstract void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    public abstract void onGetMobileNumberError(String YDToken, String msg);

    /**
     * Extra fields from the SDK; true lets the SDK go on as usual.
     */
    public boolean onExtendMsg(JSONObject extendMsg) {
        return true;
    }
}
