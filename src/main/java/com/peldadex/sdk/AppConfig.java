package com.peldadex.sdk;

/**
 * 游戏初始化SDK时传入的配置，SDK参数从 assets 中的参数文件读取。
 */
public class AppConfig {

    public AppConfig() {
    }
}
