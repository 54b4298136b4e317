/*
 * Answers connectivity questions from the ConnectivityManager's current active network. Each
 * static method fetches the service and the active NetworkInfo afresh and shares no state, so
 * calls can come in any order. The boolean checks return false, and getConnectedType returns null,
 * when the context, the service or the active network is absent. getAPNType instead returns the
 * label "NONE" in those cases.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * 网络是否连接可用
     */
    public static boolean isNetworkConnected(Context context){
        if (context != null) {
            ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService == null) {
                return false;
            }
            NetworkInfo networkInfo = systemService.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Only the active network is examined, and isAvailable is used rather than
                // isConnected. A network the platform reports as possible but not yet connected
                // therefore still counts as true.
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * wifi是否连接
     */
    public static boolean isWifiConnected(Context context){
        if (context != null) {
            ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService == null) {
                return false;
            }
            NetworkInfo networkInfo = systemService.getActiveNetworkInfo();
            // True only when Wi-Fi is the active network; a Wi-Fi link that is up but not active
            // gives false.
            if (networkInfo != null &&networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断是否是使用移动数据网络
     */
    public static boolean isMobileConnected(Context context){
        if (context != null) {
            ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService == null) {
                return false;
            }
            NetworkInfo networkInfo = systemService.getActiveNetworkInfo();
            // False whenever Wi-Fi is the active network, even if mobile data is also switched on.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /***
     * 获取当前的网络类型
     */
    public static String getConnectedType(Context context){
        if (context != null) {
            ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService == null) {
                return null;
            }
            NetworkInfo networkInfo = systemService.getActiveNetworkInfo();
            // The type name is returned only for an available network. Null therefore covers a
            // missing context, service or network as well as an unavailable one; otherwise the
            // result is the platform's type name, such as "WIFI" or "MOBILE".
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo.getTypeName();
            }
        }
        return null;
    }

    /**
     * 得到APN类型
     *
     * @param context 上下文
     */
    public static String getAPNType(Context context) {
        // Stays "NONE" when there is no manager or active network, or when the active type is
        // neither Wi-Fi nor mobile.
        String netType = "NONE";
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return netType;
        }
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // For mobile networks the radio subtype picks the generation label, and the roaming
            // state takes part in the choice; a null TelephonyManager counts as not roaming.
            int nSubType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && (telephonyManager == null || !telephonyManager.isNetworkRoaming())) {
                netType = "4G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && (telephonyManager == null || !telephonyManager.isNetworkRoaming())) {
                netType = "3G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && (telephonyManager == null || !telephonyManager.isNetworkRoaming())) {
                netType = "2G";
            } else {
                // Any subtype not matched above also ends as "2G", so a mobile network never
                // yields "NONE".
                netType = "2G";
            }
        }
        return netType;
    }

}
