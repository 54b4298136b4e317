/*
 * The single callback that post_action_response calls with the returned action.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;

/**
 * 界面结果回调, activity 为发出结果的宿主界面
 */
public interface ActionTransforCallback {

    void onAction(Activity activity, DataAction action);
}
