/*
 * A single flag reports whether the user accepted the agreement.
 */
package com.xiaomi.mgp.sdk.listener;

/**
 * 隐私协议弹框结果
 */
public interface OnRequestPrivacyCallback {

    void onFinished(boolean accepted);
}
