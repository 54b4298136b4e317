package com.peldadex.sdk.additional.listener;

import com.peldadex.sdk.additional.GameArchiveInfo;

/**
 * @Description:云存档读取监听器
 */
public interface PeldaDexLoadArchiveListener {
    /**
     * 读取结果
     * @param errCode
     * @param info
     */
    void onResult(int errCode, GameArchiveInfo info);
}
