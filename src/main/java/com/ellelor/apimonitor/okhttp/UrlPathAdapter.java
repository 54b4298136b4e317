/*
 * Hook for replacing the request path that is reported for a URL.
 */
package com.ellelor.apimonitor.okhttp;

import okhttp3.HttpUrl;

/**
 * @description：自定义上报的请求路径，返回null时使用原始路径
 */
public interface UrlPathAdapter {
    String getUrlPath(HttpUrl httpUrl);
}
