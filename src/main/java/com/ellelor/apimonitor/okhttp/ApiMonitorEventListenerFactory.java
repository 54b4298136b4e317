/*
 * OkHttp listener factory that creates a separate ApiMonitorEventListener for each call, passing
 * both shared URL sets.
 */
package com.ellelor.apimonitor.okhttp;

import java.util.Set;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * @description：为每个请求创建监控用的EventListener
 */
public class ApiMonitorEventListenerFactory implements EventListener.Factory {
    //请求白名单
    private final Set<String> whiteBaseUrls;
    //请求黑名单
    private final Set<String> blackBaseUrls;

    /**
     * The sets are stored as given, not copied, so changes the caller makes later are seen by
     * listeners created afterwards.
     */
    public ApiMonitorEventListenerFactory(Set<String> whiteBaseUrls, Set<String> blackBaseUrls) {
        this.whiteBaseUrls = whiteBaseUrls;
        this.blackBaseUrls = blackBaseUrls;
    }

    @Override
    public EventListener create(Call call) {
        return new ApiMonitorEventListener(call, whiteBaseUrls, blackBaseUrls, null);
    }
}
