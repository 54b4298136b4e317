// Stand-in for the Chuanglan Shanyan one-tap login SDK: result of fetching the masked number
// (1022 = success; the result is then JSON with number, telecom and protocolUrl).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
