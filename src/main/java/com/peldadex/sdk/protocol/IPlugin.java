/*
 * Base contract: each plugin answers, by method name, whether it supports that method.
 */
package com.peldadex.sdk.protocol;

public interface IPlugin {
    boolean isSupportMethod(String methodName);
}
