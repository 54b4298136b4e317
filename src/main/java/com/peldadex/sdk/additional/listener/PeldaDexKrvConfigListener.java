/*
 * Callback receiving an error code and a result string.
 */
package com.peldadex.sdk.additional.listener;

/**
 * 获取prominction字符串回调
 */
public interface PeldaDexKrvConfigListener {
    void onResult(int errCode,String result);
}
