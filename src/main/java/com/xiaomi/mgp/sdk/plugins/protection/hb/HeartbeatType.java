package com.xiaomi.mgp.sdk.plugins.protection.hb;

/**
 * 防沉迷心跳类型, 以 ordinal() 上报: offline=0 下线, online=1 上线, playing=2 游戏中
 */
public enum HeartbeatType {
    /**
     * The declared order is the reported value, so reordering or inserting constants changes what
     * is sent.
     */
    offline,
    online,
    playing
}
