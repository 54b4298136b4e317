// Stand-in for the Chuanglan Shanyan one-tap login SDK: result of the login token request
// (1000 = success; the result is then JSON with the token).
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
