/*
 * Signs a request JSON in place by adding a sign field. encStr uses the app key and encStrV3
 * prefers the logged-in token's sign key, and both feed the same private routine.
 */
package com.xiaomi.mgp.sdk.utils;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求签名: 取除 sign 外值不为空的字段, 按key升序拼成 k1=v1&k2=v2..., 直接拼接密钥后取md5(小写),
 * 结果写回参数的 "sign" 字段
 */
public class SignUtils {

    /**
     * 使用 appkey 签名
     */
    public static void encStr(JSONObject params) {
        sign(params, MiGameSdk.getInstance().getAppKey());
    }

    /**
     * V3 token 请求签名: 使用登录返回的 signKey, 没有时使用 appkey
     */
    public static void encStrV3(JSONObject params) {
        MiToken token = MiToken.getInstance();
        // Falls back to the app key when there is no token or its sign key is empty, so a V3
        // request made before login is signed exactly like encStr.
        String secret = token != null && !TextUtils.isEmpty(token.getSignKey())
                ? token.getSignKey() : MiGameSdk.getInstance().getAppKey();
        sign(params, secret);
    }

    private static void sign(JSONObject params, String secret) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // An existing sign is skipped, so signing the same object again gives the same digest
            // instead of hashing the old signature into the new one.
            if ("sign".equals(key)) {
                continue;
            }
            Object value = params.opt(key);
            // Nulls, JSON null and values whose text is empty are left out. For example, {b:"2",
            // a:"1", c:""} becomes a=1&b=2, followed directly by the secret.
            if (value == null || value == JSONObject.NULL || TextUtils.isEmpty(value.toString())) {
                continue;
            }
            keys.add(key);
        }
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(params.opt(key).toString());
        }
        sb.append(secret);

        try {
            params.put("sign", MD5.getMD5(sb.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
