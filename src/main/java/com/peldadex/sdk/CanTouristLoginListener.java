/*
 * Single-method callback that receives whether tourist login is allowed.
 */
package com.peldadex.sdk;

/**
 * 服务器是否允许当前渠道游客登录的回调，在主线程回调。
 */
public interface CanTouristLoginListener {

    void onTouristResult(boolean canLogin);
}
