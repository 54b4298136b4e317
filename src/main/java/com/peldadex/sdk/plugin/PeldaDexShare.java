package com.peldadex.sdk.plugin;

import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.protocol.IShare;

/**
 * 游戏调用分享方法的入口类
 */
public class PeldaDexShare {

    private static PeldaDexShare instance;
    private IShare sharePlugin;

    private PeldaDexShare() {
    }

    /**
     * There is one instance per process. The share calls do nothing until init has run.
     */
    public static PeldaDexShare getInstance() {
        if (instance == null) {
            instance = new PeldaDexShare();
        }
        return instance;
    }

    /**
     * 初始化分享插件（类型4）；没有配置时 sharePlugin 为 null，分享方法不执行
     */
    public void init() {
        // Each call replaces sharePlugin with whatever the factory returns for IShare.PLUGIN_TYPE,
        // null included.
        this.sharePlugin = (IShare) PluginFactory.getInstance().initPlugin(IShare.PLUGIN_TYPE);
    }

    /**
     * 是否支持某种操作
     * @param method 方法名称
     */
    public boolean isSupport(String method) {
        // Without a plugin every method is reported unsupported.
        if (sharePlugin == null) {
            return false;
        }
        return sharePlugin.isSupportMethod(method);
    }

    /**
     * share, shareLink and sharePhoto all return silently while no plugin is loaded.
     */
    public void share(ShareParams params) {
        if (sharePlugin == null) {
            return;
        }
        sharePlugin.share(params);
    }

    public void shareLink(ShareParams params) {
        if (sharePlugin == null) {
            return;
        }
        sharePlugin.shareLink(params);
    }

    public void sharePhoto(ShareParams params) {
        if (sharePlugin == null) {
            return;
        }
        sharePlugin.sharePhoto(params);
    }
}
