package com.peldadex.sdk.webview;

/**
 * Java side of a named bridge message from the page; answer through the given callback.
 */
public interface BridgeHandler {

    /**
     * BridgeWebView calls this on the UI thread. The answer may be sent later, from any thread.
     */
    void handler(String data, CallBackFunction function);
}
