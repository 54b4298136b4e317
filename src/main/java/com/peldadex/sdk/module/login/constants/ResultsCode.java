/*
 * Result codes for success, failure and cancel; cancel is minus one.
 */
package com.peldadex.sdk.module.login.constants;

public class ResultsCode {

    public static final int Succeed = 10081;  //成功
    public static final int Failed = 10080;  //失败
    public static final int Cancel = -1;

}
