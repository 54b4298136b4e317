/*
 * Integer codes for the three phone login methods, used in tracking and callbacks.
 */
package com.peldadex.sdk.module.login.constants;

public class LoginType {
    public static final int neteasyAuth = 23001; //网易易盾
    public static final int shanyanAuth = 23002; //闪验
    public static final int verifyCode = 23003;  //验证码登录
}
