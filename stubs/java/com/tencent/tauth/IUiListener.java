// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the listener that receives the
// result of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
