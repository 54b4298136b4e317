/*
 * Derives an MD5 of the device's wlan0 MAC address for use as an analytics attribute. init
 * computes it only after the privacy policy is accepted, and otherwise leaves MAC_MD5 null.
 * getMacMD5 needs the Wi-Fi service and its connection info, then reads the MAC from the network
 * interfaces and hashes it. It returns null when the address is empty or is the fixed placeholder.
 */
package com.peldadex.sdk.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.peldadex.sdk.ReportSDK;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class Client {

    public static String MAC_MD5;
    public static String UDID;
    public static String OAID;

    public static void init(Context context) {
        if (ReportSDK.getInstance().isCustomPrivacyPolicyAccepted()) {
            MAC_MD5 = getMacMD5(context);
        }
    }

    @SuppressLint("MissingPermission")
    public static String getMacMD5(Context context) {
        String mac = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) return null;
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf == null) return null;

            mac = getMacAddr();

            // getMacAddr returns "" when wlan0 has no hardware address and the placeholder when
            // wlan0 is absent or reading fails; both lead to null here.
            if (!TextUtils.isEmpty(mac) && !TextUtils.equals(mac, "02:00:00:00:00:00")) {
                return getMD5(mac);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Scans the interfaces for wlan0 (case-insensitive) and formats its bytes as uppercase hex
     * pairs. A negative byte such as -1 prints as FF, so bytes 0A FF give "0A:FF:", and the
     * trailing colon is removed.
     */
    private static String getMacAddr() {
        String macSerial = "02:00:00:00:00:00";
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> all = Collections.list(nis);
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();

                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    macSerial = res1.toString();
                    break;
                }
            }
        } catch (Exception e) {
            macSerial = "02:00:00:00:00:00";
        }

        return macSerial;
    }

    /**
     * 方法：getMD5
     * 描述：用MD5算法把一个字符串变为另一个唯一性字符串。
     */
    public final static String getMD5(String src) {
        // Null or empty input gives null rather than a hash.
        if (TextUtils.isEmpty(src))
            return null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // getBytes uses the platform default charset.
        md.update(src.getBytes());

        return byteArrayToString(md.digest());
    }

    private static String byteArrayToString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            resultSb.append(byteToHexString(b[i]));
        return resultSb.toString();
    }

    /**
     * Maps a signed byte to two lowercase hex digits: -86 becomes 170, 170/16 is 10 and 170%16 is
     * 10, giving "aa". A 16-byte digest therefore gives 32 characters.
     */
    private static String byteToHexString(byte b) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
}
