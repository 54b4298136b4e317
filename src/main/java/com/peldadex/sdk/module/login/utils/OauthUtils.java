/*
 * Maps the carrier codes CUCC, CMCC and CTCC to fixed Chinese display text. One table holds the
 * line naming which carrier provides authentication, and the other holds the consent line for that
 * carrier's agreement. Both tables are filled once in the static block and are only read
 * afterwards.
 */
package com.peldadex.sdk.module.login.utils;

import java.util.HashMap;
import java.util.Map;

public class OauthUtils {

    private static Map<String, String> sTelecoms;
    private static Map<String, String> sProtocols;

    static {
        sTelecoms = new HashMap<>();
        sTelecoms.put("CUCC", "中 国 联 通 提 供 认 证 服 务");
        sTelecoms.put("CMCC", "中 国 移 动 提 供 认 证 服 务");
        sTelecoms.put("CTCC", "中 国 电 信 提 供 认 证 服 务");

        sProtocols = new HashMap<>();
        sProtocols.put("CUCC", "我同意《中国联通认证服务协议》");
        sProtocols.put("CMCC", "我同意《中国移动认证服务协议》");
        sProtocols.put("CTCC", "我同意《天翼服务及隐私协议》");
    }

    /**
     * Any key outside the three codes, null included, yields the same "data not yet matched"
     * placeholder instead of null.
     */
    public static String getTelecom(String key) {
        if(sTelecoms.containsKey(key)) {
            return sTelecoms.get(key);
        } else {
            return "数 据 暂 未 匹 配";
        }
    }

    /**
     * Uses the same fallback as getTelecom, so callers never receive null.
     */
    public static String getProtocol(String key) {
        if(sProtocols.containsKey(key)) {
            return sProtocols.get(key);
        } else {
            return "数 据 暂 未 匹 配";
        }
    }
}
