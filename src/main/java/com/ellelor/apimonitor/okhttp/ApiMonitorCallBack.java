/*
 * Receiver of finished records: ApiMonitorManager calls the success or failure method with the
 * current network state.
 */
package com.ellelor.apimonitor.okhttp;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;

/**
 * @description：监控数据的上报回调
 */
public interface ApiMonitorCallBack {
    void onSuccessReport(ApiMonitorDataBean success, NetState netState);

    void onFailReport(ApiMonitorDataBean fault, NetState netState);

    String getPingDomain();
}
