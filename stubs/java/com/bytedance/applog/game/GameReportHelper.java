// Stand-in for the ByteDance AppLog SDK: the game's standard events, logged through AppLog.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GameReportHelper {

    public static void onEventLogin(String method, boolean isSuccess) {
        track("log_in", null, "method", method, "is_success", isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        track("register", null, "method", method, "is_success", isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        track("purchase", null, "content_type", contentType, "content_name", contentName, "content_id", contentId,
                "content_num", contentNumber, "payment_channel", paymentChannel, "currency", currency,
                "is_success", isSuccess, "currency_amount", currencyAmount);
    }

    /** Logs the event with params from keysAndValues (key, value, key, value...), then those of other if given. */
    static void track(String event, JSONObject other, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            if (other != null) {
                Iterator<String> keys = other.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, other.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AppLog.onEventV3(event, params);
    }
}
