package com.peldadex.sdk.plugin;

import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.Arrays;

/**
 * 用户模块的默认实现，没有配置用户插件时使用：只弹出提示，不回调登录结果
 */
public class SimpleDefaultUser extends PeldaDexUserAdapter {

    // Only the methods that show a tip are reported as supported, so exit and linkUser keep their
    // fallbacks (onGameExit, acquireAccountMessage) in PeldaDexPlatform.
    private String[] supportedMethods = {
            "login",
            "loginCustom",
            "logout",
            "switchLogin",
    };

    /**
     * 登录
     */
    @Override
    public void login() {
        // Only a toast is shown. No login callback follows, so the game gets no result from this
        // class.
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[登录接口-login]接口成功，还需要经过打包工具来打出最终的渠道包", Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义登录
     *
     * @param customParams 自定义参数
     */
    @Override
    public void loginCustom(String customParams) {
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[登录接口-loginCustom]接口成功，还需要经过打包工具来打出最终的渠道包", Toast.LENGTH_LONG).show();
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[登出接口-logout]接口成功，还需要经过打包工具来打出最终的渠道包", Toast.LENGTH_LONG).show();
    }

    /**
     * 切换帐号
     */
    @Override
    public void switchLogin() {
        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "调用[切换帐号接口-switchLogin]接口成功，还需要经过打包工具来打出最终的渠道包", Toast.LENGTH_LONG).show();
    }

    /**
     * 判断是否支持该插件某方法
     *
     * @param methodName 方法名
     * @return 只有上面弹出提示的方法为true
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        // The match is exact and case-sensitive. A name outside the list is unsupported even if
        // the method is overridden.
        return Arrays.contain(supportedMethods, methodName);
    }
}
