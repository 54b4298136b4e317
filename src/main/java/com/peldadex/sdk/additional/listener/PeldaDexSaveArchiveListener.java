package com.peldadex.sdk.additional.listener;

/**
 * @Description:上传云存档监听器
 */
public interface PeldaDexSaveArchiveListener {
    /**
     * 上传结果
     * @param errCode
     */
    void onResult(int errCode);
}
