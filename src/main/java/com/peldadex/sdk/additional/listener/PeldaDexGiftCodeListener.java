package com.peldadex.sdk.additional.listener;

import com.peldadex.sdk.additional.GiftCodeInfo;

import java.util.List;

/**
 * @Description:礼品码监听器
 */
public interface PeldaDexGiftCodeListener {

    /**
     * 请求成功
     */
    void onSuccess(List<GiftCodeInfo> infos);

    /**
     * 请求失败
     *
     * @param errcode 具体错误码
     */
    void onFailed(int errcode);
}
