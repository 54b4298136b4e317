/*
 * Routes requests and results between a caller and a view hosted in another activity. A request
 * stores the callback under the action's id in a static concurrent map, then starts the host
 * activity with the view key and the parcelled action. A response looks up that id and calls the
 * callback. The id survives parcelling, and that is what joins the two halves.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打开一个宿主Activity显示指定界面, 界面通过 post_action_response 把结果交回请求方的回调
 */
public class ActionTransfor {

    public enum ActionResult {
        ACTION_OK, ACTION_CANCEL, ACTION_FORWARD
    }

    /**
     * Process-wide and safe for concurrent access; an entry stays until a response other than
     * FORWARD removes it.
     */
    private static final Map<Integer, ActionTransforCallback> sCallbacks = new ConcurrentHashMap<>();

    /**
     * @param ctx      发起界面
     * @param key      ViewsClassKey 中的界面key
     * @param clazz    宿主Activity
     * @param action   请求数据, 放在 "action_bundle" 的 "action_request" 中
     * @param callback 结果回调
     */
    public static void post_action_request(Activity ctx, String key, Class<? extends Activity> clazz,
                                           DataAction action, ActionTransforCallback callback) {
        if (callback != null) {
            // A null callback registers nothing, so any response for that id is only logged.
            sCallbacks.put(action.id, callback);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("action_request", action);

        Intent intent = new Intent(ctx, clazz);
        intent.putExtra(ViewsClassKey.CLASS_KEY, key);
        intent.putExtra("action_bundle", bundle);
        ctx.startActivity(intent);
    }

    /**
     * 把界面结果交给请求方; ACTION_FORWARD 时界面仍可能继续发结果, 回调保留
     */
    public static void post_action_response(Activity ctx, DataAction action) {
        ActionTransforCallback callback;
        if (action.result == ActionResult.ACTION_FORWARD) {
            callback = sCallbacks.get(action.id);
        } else {
            // Any result other than FORWARD, null included, removes the entry, so a second
            // response with the same id finds no callback.
            callback = sCallbacks.remove(action.id);
        }
        if (callback == null) {
            Log.e("MiGameSDK", "post_action_response no callback for action " + action.id);
            return;
        }
        callback.onAction(ctx, action);
    }
}
