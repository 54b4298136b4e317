package com.peldadex.sdk.webview;

/**
 * Sends an answer back to the page for one bridge message.
 */
public interface CallBackFunction {

    /**
     * BridgeWebView posts the page call to the UI thread itself, and a null answer is sent as "".
     */
    void onCallBack(String data);
}
