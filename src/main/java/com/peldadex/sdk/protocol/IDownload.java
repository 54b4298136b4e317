/*
 * Plugin type 6: downloads a URL, with force and Wi-Fi-only flags.
 */
package com.peldadex.sdk.protocol;

public interface IDownload extends IPlugin {

    int PLUGIN_TYPE = 6;

    void download(String url, boolean isForce, boolean wifiOnly);

}
