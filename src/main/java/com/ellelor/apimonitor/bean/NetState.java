/*
 * Immutable holder for the network type name sent with each monitor report.
 */
package com.ellelor.apimonitor.bean;

/**
 * @description：上报时的网络状态
 */
public class NetState {
    //网络类型名称，如WIFI、MOBILE，无网络时为NONE
    private final String name;

    public NetState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
