/*
 * Single-method callback receiving the account lookup result as one message string.
 */
package com.peldadex.sdk.base;

/**
 * 获取渠道账号信息（用于游客绑定）的回调
 */
public interface IAcquireAccountListener {

    void onAcquireAccountResult(String message);
}
