package com.peldadex.sdk.webview;

/**
 * Used for messages whose name has no registered handler: answers with a plain default text.
 */
public class DefaultHandler implements BridgeHandler {

    public static final String DEFAULT_RESPONSE = "default response";

    @Override
    public void handler(String data, CallBackFunction function) {
        // A null callback is skipped. Otherwise the page always gets DEFAULT_RESPONSE, whatever
        // data was sent.
        if (function != null) {
            function.onCallBack(DEFAULT_RESPONSE);
        }
    }
}
