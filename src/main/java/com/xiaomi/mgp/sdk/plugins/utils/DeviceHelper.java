/*
 * Collects device attributes and identifiers into public static fields when the class is first
 * loaded, and again on each init call, so other code reads them as plain fields. Values come from
 * system properties read by reflection, getprop child processes, the telephony and Wi-Fi services,
 * network interfaces and a sysfs file. Lookups fall back to a later source when an earlier one
 * yields nothing. acquireUA and getDevInfo pack the cached values into a pipe-separated string and
 * a JSON string, and deviceStamp writes both into a caller's request parameters. Identifier keys
 * enter the JSON only after the privacy check passes.
 */
package com.xiaomi.mgp.sdk.plugins.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.protection.hb.NetworkUtils;
import com.xiaomi.mgp.sdk.utils.MD5;
import com.peldadex.sdk.device.IdentifierManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取UA
 * uniqueID（唯一ID，公共逻辑）
 * Android Id
 * 系统版本
 * IMEI
 * MAC
 * 语言
 * 国家
 * ip
 */
@SuppressWarnings({"PrivateApi", "deprecation", "WeakerAccess", "StaticFieldLeak", "UnnecessaryLocalVariable"})
public class DeviceHelper {

    // Properties whose presence, tested by isTargetOS, marks a vendor system build;
    // acquireDeviceRegion checks them in this order and acts on the first that is set.
    private static final String MIUI_FLAG = "ro.miui.ui.version.code";
    private static final String EMUI_FLAG = "ro.build.version.emui";
    private static final String OPPO_FLAG = "ro.build.version.opporom";
    private static final String VIVO_FLAG = "ro.vivo.os.version";

    // Region properties paired with the flags above; DEFAULT_REGION is read whenever the
    // vendor-specific one is missing or empty.
    private static final String MIUI_REGION = "ro.miui.region";
    private static final String EMUI_REGION = "persist.sys.locale";
    private static final String OPPO_VIVO_REGION = "persist.sys.country";
    private static final String DEFAULT_REGION = "ro.product.locale.region";

    /* 应用侧获取到的唯一id (imei，mac，androidId，序列号)，未经过加密和MD5，Base64，拼接 */
    public static String sUniqueID;
    /* 手机IMEI，如为虚拟设备，则获取不到IMEI */
    public static String sImei;
    /* 先从网络接口获取MAC，取不到则读取文件；低版本系统从WifiManager获取 */
    public static String sMacAddress;
    /* md5（IMEI) md5格式字符串,不拼接任何字符 */
    public static String sImeiMd5;
    /* md5(MAC) md5格式字符串,不拼接任何字符 */
    public static String sMacAddressMd5;
    /** 序列号，固定为 unknown */
    public static String sSerial;
    /** Android ID */
    public static String sAndroidId;
    /** 系统语言 , 示例：en */
    public static String sLang;
    /** 系统地区 , 示例：US */
    public static String sRegion;
    /** 厂商|设备名|系统版本|构建号|SDK版本|设备代号|语言|地区 */
    public static String sUA;
    /* 随机生成的 UUID */
    public static String sUUID;
    /* 操作系统版本 */
    public static String sOsVersion;
    public static String sIpAddress;
    // Shortened SHA-1 of the device id produced by SHA1, or empty when no device id is available.
    public static String sImeiSha1;
    // Shortened SHA-1 of the MAC address; null when the MAC lookup returned null, because SHA1
    // then fails inside its try block.
    public static String sMacAddressSha1;

    static {
        // Runs once, when the class is first touched, so MiGameSdk's application must already be
        // reachable at that moment. sLang and sRegion are assigned before acquireUA because the UA
        // string ends with those two fields.
        Log.d("MiGameSDK", "DeviceHelper working");

        /* 语言信息 不敏感 */
        sLang = Locale.getDefault().getLanguage();
        /* 地区信息 不敏感 */
        sRegion = acquireDeviceRegion();
        /* 该值为常量，不受是否同意隐私保护协议影响 */
        sUA = acquireUA();


        /* uuid 不敏感 */
        sUUID = UUID.randomUUID().toString();
        sUniqueID = getUniqueID(MiGameSdk.getInstance().getApplication());
        sImei = getIMEI(MiGameSdk.getInstance().getApplication());
        // getIMEI runs again for the emptiness test and again for the hash, each a fresh telephony
        // query; an empty id yields an empty hash rather than a digest of the empty string.
        sImeiMd5 = TextUtils.isEmpty(getIMEI(MiGameSdk.getInstance().getApplication())) ? "" : MD5.getMD5(getIMEI(MiGameSdk.getInstance().getApplication()));
        sImeiSha1 = TextUtils.isEmpty(getIMEI(MiGameSdk.getInstance().getApplication())) ? "" : SHA1(getIMEI(MiGameSdk.getInstance().getApplication()));
        sMacAddress = getMacAddress(MiGameSdk.getInstance().getApplication());
        // Unlike the IMEI hashes, both MAC hashes are computed even when the address is empty.
        sMacAddressMd5 = MD5.getMD5(getMacAddress(MiGameSdk.getInstance().getApplication()));
        sMacAddressSha1 = SHA1(getMacAddress(MiGameSdk.getInstance().getApplication()));
        // The serial field is set to this literal, not read from getSerial.
        sSerial = "unknown";
        sAndroidId = getAndroidId(MiGameSdk.getInstance().getApplication());

        // Wi-Fi is asked first; the interface scan runs only when Wi-Fi gives nothing usable.
        sIpAddress = acquireIpAddress(MiGameSdk.getInstance().getApplication());
        /* 该值为常量，不受是否同意隐私保护协议影响 */
        sOsVersion = acquireOSVersion();

        // Logs the collected values other than the device identifiers.
        outputInfo();
    }

    /**
     * 重新采集设备信息
     */
    public static void init(Context context) {
        // Repeats the static collection with the caller's context. acquireUA runs before sLang and
        // sRegion are refreshed further down, so its last two fields carry the values from the
        // previous collection.
        Log.d("MiGameSDK", "DeviceHelper working");

        /* 该值为常量，不受是否同意隐私保护协议影响 */
        sUA = acquireUA();


        /* uuid 不敏感 */
        sUUID = UUID.randomUUID().toString();
        sUniqueID = getUniqueID(context);
        sImei = getIMEI(context);
        sImeiMd5 = TextUtils.isEmpty(getIMEI(context)) ? "" : MD5.getMD5(getIMEI(context));
        sImeiSha1 = TextUtils.isEmpty(getIMEI(context)) ? "" : SHA1(getIMEI(context));
        sMacAddress = getMacAddress(context);
        sMacAddressMd5 = MD5.getMD5(getMacAddress(context));
        sMacAddressSha1 = SHA1(getMacAddress(context));
        sSerial = "unknown";
        sAndroidId = getAndroidId(context);

        sLang = Locale.getDefault().getLanguage();
        sRegion = acquireDeviceRegion();
        sIpAddress = acquireIpAddress(context);
        sOsVersion = acquireOSVersion();

        outputInfo();
    }

    /**
     * 获取设备地区：先读厂商系统属性，再读默认属性、LocaleList，最后取默认 Locale
     */
    private static String acquireDeviceRegion() {
        String region = null;
        // Only the first matching vendor flag is acted on; a build with none of them goes straight
        // to the default region property.
        if (isTargetOS(MIUI_FLAG)) {
            region = getSystemProperties(MIUI_REGION);
        } else if (isTargetOS(EMUI_FLAG)) {
            String emuiLocale = getSystemProperties(EMUI_REGION);
            // An empty locale splits into one empty element, leaving region empty so the default
            // property is tried next; a value such as "zh-CN" splits into [zh, CN] and gives "CN".
            String[] parts = emuiLocale.split("-");
            region = parts[parts.length - 1];
            Log.e("MiGameSDK", "EMUI parts-->" + parts.toString());
        } else if (isTargetOS(OPPO_FLAG) || isTargetOS(VIVO_FLAG)) {
            region = getSystemProperties(OPPO_VIVO_REGION);
        }
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperties(DEFAULT_REGION);
        }
        // LocaleList exists from API 24, hence the version guard; it is reached by reflection, and
        // only the country of its first entry is used.
        if (TextUtils.isEmpty(region) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class<?> localListCls = Class.forName("android.os.LocaleList");
                Method method_getDefault = localListCls.getMethod("getDefault");
                Object localList = method_getDefault.invoke(null);

                Method method_size = localList.getClass().getMethod("size");
                Object size = method_size.invoke(localList);
                // The instanceof checks stop an unexpected return type from causing a cast
                // failure; region then stays empty and the default Locale is used.
                if (size instanceof Integer) {
                    int sizeCount = (Integer) size;
                    if (sizeCount > 0) {
                        Method method_get = localList.getClass().getMethod("get", int.class);
                        Object locale = method_get.invoke(localList, 0);
                        Method method_getCountry = locale.getClass().getMethod("getCountry");
                        Object countryName = method_getCountry.invoke(locale);
                        if (countryName instanceof String) {
                            region = (String) countryName;
                        }
                    }
                }

            } catch (IllegalAccessException e) {

                e.printStackTrace();
            } catch (InvocationTargetException e) {

                e.printStackTrace();
            } catch (NoSuchMethodException e) {

                e.printStackTrace();
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
            }

        }

        // Last resort: the JVM default Locale's country, which may itself be empty.
        if (TextUtils.isEmpty(region)) {
            Locale defaultLocale = Locale.getDefault();
            region = defaultLocale.getCountry();
        }
        // Trimming only non-empty values keeps a null or empty region unchanged.
        if (!TextUtils.isEmpty(region)) {
            region = region.trim();
        }

        return region;
    }

    /**
     * 判断系统参数是否存在，检测手机类型，有这几类
     * 小米：ro.miui.ui.version.code
     * 华为：ro.build.version.emui
     * OPPO：ro.build.version.opporom
     * vivo：ro.vivo.os.version
     */
    private static boolean isTargetOS(String propName) {
        // Returns true only when getprop prints a non-empty first line for the property.
        boolean result = false;
        Process process = null;
        BufferedReader reader = null;
        String prop = "";
        try {

            // Each check starts a separate getprop process, destroyed once its line is read, and
            // acquireDeviceRegion may run up to four of them.
            process = Runtime.getRuntime().exec("getprop " + propName);
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()),
                    1024);
            // A null first line, an empty one, or an IOException that leaves prop empty all count
            // as the property being absent.
            prop = reader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        result = !TextUtils.isEmpty(prop);

        return result;
    }

    /**
     * 向参数中写入 UA 和设备信息
     */
    public static void deviceStamp(JSONObject params) {
        // Callers must create the JSON object first; a JSONException from either put is only
        // printed, so the stamp may be partial.
        if (params == null) {
            throw new IllegalArgumentException("make sure the params can not be null before call deviceStamp");
        }
        try {
            params.put("ua", sUA);
            params.put("deviceInfo", getDevInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        outputInfo();
    }

    /**
     * 获取手机系统设置信息
     */
    public static String getSystemProperties(String propName) {
        String result = "";
        try {
            // SystemProperties is a hidden platform class, so get is found by reflection, and the
            // static method ignores the receiver passed to invoke. Any failure, a null result or a
            // whitespace-only value all give "", while other values are returned untrimmed.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", String.class);
            result = (String) method.invoke(classType, propName);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return (result == null || TextUtils.getTrimmedLength(result) <= 0) ? "" : result;
    }

    /**
     * 判断 com.miui.cloudservice 是否为系统应用
     */
    private static boolean isMiui(Context context) {
        // Returns true only when the package is installed and flagged FLAG_SYSTEM; a missing
        // package gives false.
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();

        try {
            packageInfo = packageManager.getPackageInfo("com.miui.cloudservice", 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    // Called at the end of the static block, at the end of init, and on each deviceStamp.
    private static void outputInfo() {
        Log.e("MiGameSDK", "----------------------device-----------------------");
        Log.d("MiGameSDK", "DeviceUtils" + " sUA-->" + sUA);
        Log.d("MiGameSDK", "DeviceUtils" + " sUUID-->" + sUUID);
        Log.d("MiGameSDK", "DeviceUtils" + " sSerial-->" + sSerial);
        Log.d("MiGameSDK", "DeviceUtils" + " sLang-->" + sLang);
        Log.d("MiGameSDK", "DeviceUtils" + " sRegion-->" + sRegion);
        Log.d("MiGameSDK", "DeviceUtils" + " sIpAddr-->" + sIpAddress);
        Log.e("MiGameSDK", "----------------------end-----------------------");
    }


    /**
     * 获取唯一标识码
     */
    private static String getUniqueID(Context context) {
        // Takes the first non-empty value of device id, MAC, Android ID and serial, in that order;
        // with no telephony id but a wlan0 address, for example, the MAC becomes the unique id.
        String uniqueID = getDeviceId(context);
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = getMacAddress(context);
            if (TextUtils.isEmpty(uniqueID)) {
                uniqueID = getAndroidId(context);
                if (TextUtils.isEmpty(uniqueID)) {
                    uniqueID = getSerial();
                }
            }
        }
        return uniqueID;
    }

    public static String getDeviceId(Context context) {
        String deviceIDResult = "";
        // Without a telephony service the result stays empty.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            try {
                // The test is strictly greater than O, so API 26 takes the plain getDeviceId
                // branch. Newer levels try getImei for slot 0, then getMeid for slot 0, then
                // getDeviceId, keeping the first non-empty value.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
                    Method getImeiMethod = telephonyManagerClass.getMethod("getImei", int.class);
                    String imeiResult = (String) getImeiMethod.invoke(telephonyManager, 0);

                    if (TextUtils.isEmpty(imeiResult)) {
                        Method getMeidMethod = telephonyManagerClass.getMethod("getMeid", int.class);
                        String meidResult = (String) getMeidMethod.invoke(telephonyManager, 0);

                        if (TextUtils.isEmpty(meidResult)) {
                            deviceIDResult = telephonyManager.getDeviceId();

                        } else {
                            deviceIDResult = meidResult;
                        }
                    } else {
                        deviceIDResult = imeiResult;
                    }
                } else {
                    deviceIDResult = telephonyManager.getDeviceId();

                }
            } catch (Throwable throwable) {
                // Any Throwable, including reflection errors or exceptions raised by the telephony
                // calls, resets the result to empty.
                deviceIDResult = "";
                Log.d("MiGameSDK", "exception--> deviceIDResult -->" + deviceIDResult);
            }
        }
        return deviceIDResult;
    }

    /**
     * 获取 imei 码
     */
    private static String getIMEI(Context context) {
        // Same value as getDeviceId, so it may be an IMEI, a MEID or whatever getDeviceId reports.
        return getDeviceId(context);
    }

    /**
     * 获取 mac 地址
     */
    private static String getMacAddress(Context context) {
        String macAddress = "";
        // Below API 23 the Wi-Fi service is asked; from API 23 the wlan0 interface is read, with
        // the sysfs file as fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacAddressFromWifiManager(context);
        } else {
            macAddress = getMacAddressFromNetworkInterfaces();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacAddressFromFile();
            }
        }
        return macAddress;
    }

    /**
     * 获取序列号
     */
    @SuppressLint("MissingPermission")
    private static String getSerial() {
        // Below API 26 the Build.SERIAL field is returned directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Build.SERIAL;
        } else {
            try {
                String serial = "";
                Class<?> classType = Class.forName("android.os.Build");
                Method method = classType.getMethod("getSerial");
                serial = (String) method.invoke(classType);
            } catch (Throwable err) {
                return "";
            }
        }
        return "";
    }

    /**
     * 获取 android id
     */
    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 mac 地址
     */
    private static String getMacAddressFromWifiManager(Context context) {
        // A null Wi-Fi service or null connection info both give an empty string; otherwise the
        // address is whatever WifiInfo reports.
        String macAddress = "";
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        macAddress = (null == wifiInfo ? "" : wifiInfo.getMacAddress());
        return macAddress;
    }

    /**
     * 获取 mac 地址
     */
    private static String getMacAddressFromFile() {
        String macAddress = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Reads only the first line of the wlan0 sysfs address file; a failed open or read
            // leaves the empty string, and an empty file yields null from readLine.
            fileReader = new FileReader("/sys/class/net/wlan0/address");
            bufferedReader = new BufferedReader(
                    fileReader,
                    1024);
            macAddress = bufferedReader.readLine();
        } catch (Throwable e) {
        } finally {
            // Each close is wrapped separately, so a reader left null by a failed open, or a
            // second close of the shared stream, cannot escape.
            try {
                fileReader.close();
            } catch (Throwable ignored) {
            }
            try {
                bufferedReader.close();
            } catch (Throwable ignored) {
            }
        }
        return macAddress;
    }

    /**
     * 获取 mac 地址
     */
    @SuppressLint("HardwareIds")
    private static String getMacAddressFromNetworkInterfaces() {
        String macAddress = "";

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only an interface named wlan0 is read. If several share that name, the last one
                // wins, and a wlan0 without a hardware address returns "" at once, so
                // getMacAddress falls back to the file.
                if (!nif.getName().equals("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A, 0x1B
                    // give "0A:1B:", and the trailing colon is removed below to leave "0A:1B".
                    macBuilder.append(String.format("%02X:", b));
                }

                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                macAddress = macBuilder.toString();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return macAddress;
    }


    /**
     * 获取Ip地址 （多地区可用）
     */
    private static String acquireIpAddress(Context context) {
        String ipAddress = acquireIpAddressFromWifi(context);
        if (TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress)) {
            // 可以适应多地区
            ipAddress = acquireIpAddressFromNetworkInterface();
        }

        return ipAddress;
    }

    /**
     * 获取Ip地址 ，多地区有效
     */
    private static String acquireIpAddressFromNetworkInterface() {
        try {

            // Returns the first non-loopback IPv4 address in enumeration order, so with several
            // active interfaces the choice depends on the order the system lists them; IPv6
            // addresses are skipped.
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when no interface has a usable IPv4 address or the enumeration throws
        // SocketException.
        return "0.0.0.0";
    }

    /**
     * 获取Ip地址
     */
    private static String acquireIpAddressFromWifi(Context context) {
        String ip = "";
        // The application context is used for the Wi-Fi service, whatever context the caller
        // passed.
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager =
                (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            ip = toStringIP(wifiManager.getConnectionInfo().getIpAddress());
        } else {
            ip = "0.0.0.0";
        }

        return ip;
    }

    /**
     * int类型的ip转字符串类型的ip
     */
    private static String toStringIP(int ip) {
        // The first octet sits in the lowest byte, so bytes are taken from least to most
        // significant: 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF after the arithmetic shift
        // keeps the top octet in 0 to 255 for negative ints.
        return new StringBuilder().append(((ip) & 0xFF)).append(".")
                .append(((ip >> 8) & 0xFF)).append(".")
                .append(((ip >> 16) & 0xFF)).append(".")
                .append((ip >> 24) & 0xFF).toString();
    }

    /**
     * 正则匹配是不是ipv4
     */
    private static boolean isIpv4(String ip) {
        Pattern pattern = Pattern.compile("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\." +
                "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\." +
                "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\." +
                "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    /*
     * 设备信息
     * */
    public static String getDevInfo() {
        // network, os, model and platform are written on every call. The identifier keys come from
        // the cached static fields, so they reflect the last collection, while oaid is fetched on
        // each call. Any exception yields null rather than a partial JSON string.
        JSONObject json = new JSONObject();

        try {
            json.put("network", NetworkUtils.getAPNType(MiGameSdk.getInstance().getApplication()));
            /* 该值为常量，不受是否同意隐私保护协议影响 */
            json.put("os", acquireOSVersion());
            json.put("model", Build.MODEL);
            /* 该值为常量，不受是否同意隐私保护协议影响 */
            json.put("platform", "android");
            // The identifier keys are added only when the privacy check passes.
            if (CnConfigsManager.getInstance().isPrivacyAccepted()) {
                json.put("androidId", sAndroidId);
                json.put("imei", sImei);
                json.put("imeiSha1", sImeiSha1);
                json.put("imeiMd5", sImeiMd5);
                json.put("ipAddr", sIpAddress);
                json.put("mac", sMacAddress);
                json.put("oaid", IdentifierManager.getOAID(MiGameSdk.getInstance().getApplication()));
                json.put("deviceId", sUniqueID);
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String acquireUA() {
        // Joins eight fields with "|": manufacturer, device name, OS version, build display id,
        // SDK level, device code, language and region. Empty properties leave empty fields, so
        // there are seven separators whatever is missing.
        return new StringBuffer()
                /* 手机生产厂商 */
                .append(getSystemProperties("ro.product.manufacturer"))
                .append("|")
                /* 设备名 */
                .append(acquireDeviceName())
                .append("|")
                /* 操作系统版本 */
                .append(acquireOSVersion())
                .append("|")
                /* 操作系统构建版本号 */
                .append(getSystemProperties("ro.build.display.id"))
                .append("|")
                /* SDK 版本 */
                .append(getSystemProperties("ro.build.version.sdk"))
                .append("|")
                /* 设备代号 */
                .append(getSystemProperties("ro.product.device"))
                .append("|")
                /* 设备语言 */
                .append(sLang)
                .append("|")
                /* 设备地区 */
                .append(sRegion)
                .toString();
    }

    /**
     * 获取设备名（优先市场名，其次型号）
     */
    public static String acquireDeviceName() {
        // Reads the market name first and falls back to the model when it is empty; a reflection
        // failure returns "".
        String deviceName = "";
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", new Class[]{String.class});
            deviceName = (String) method.invoke(null,
                    new Object[]{"ro.product.marketname"});
            if (TextUtils.isEmpty(deviceName))
                deviceName = (String) method.invoke(null,
                        new Object[]{"ro.product.model"});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceName;
    }


    /**
     * 格式：系统版本_版本类型_增量版本号
     *
     * @return String
     */
    private static String acquireOSVersion() {
        // Produces release, build kind and incremental joined by underscores; release "12" with
        // incremental "1.2.3" on a non-alpha build gives "12_develop_1.2.3".
        StringBuffer os = new StringBuffer();
        os.append(getSystemProperties("ro.build.version.release"));
        os.append("_");

        // Order matters: an alpha build is reported as alpha even if its incremental also matches
        // the development pattern.
        if (isAlphaBuild())
            os.append("alpha");
        else if (isDevelopmentVersion())
            os.append("develop");
        else if (isStableVersion())
            os.append("stable");
        else
            os.append("na");
        os.append("_");
        os.append(Build.VERSION.INCREMENTAL);
        return os.toString();
    }

    private static boolean isAlphaBuild() {
        try {
            // getSystemProperties returns "" rather than null, so endsWith is safe here.
            return getSystemProperties("ro.product.mod_device").endsWith(
                    "_alpha");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isDevelopmentVersion() {
        try {
            String value = Build.VERSION.INCREMENTAL;

            if (!TextUtils.isEmpty(Build.VERSION.INCREMENTAL)) {
                // The whole incremental must be three dot-separated numbers, optionally followed
                // by "-internal": "1.2.3-internal" matches, while "V1.2.3" and "1.2" do not.
                String regex = "\\d+\\.\\d+\\.\\d+(-internal)?";
                return value.matches(regex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isStableVersion() {
        // Stable means a "user" build type whose incremental does not match the development
        // pattern.
        return "user".equals(Build.TYPE) && !isDevelopmentVersion();
    }

    private static String SHA1(String source) {
        try {
            // A null source throws inside the try block, so the method returns null rather than a
            // string.
            MessageDigest digest = MessageDigest.getInstance("SHA1");

            byte[] messageDigest = digest.digest(source.getBytes());

            // The 20-byte SHA-1 digest encodes to 28 URL-safe characters and only the first 16
            // are kept, so the result is a shortened value, not a full digest.
            return Base64.encodeToString(messageDigest, Base64.URL_SAFE).substring(0, 16);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSSID(Context context) {
        // Returns the connected network's name without its surrounding quotes; a null service,
        // null connection info or null SSID gives "".
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        String ssid = (null == wifiInfo || wifiInfo.getSSID() == null) ? "" : wifiInfo.getSSID();
        // The platform reports UTF-8 names wrapped in double quotes, so "\"MyNet\"" becomes MyNet,
        // while an unquoted value is returned unchanged.
        if (!TextUtils.isEmpty(ssid)
                && ssid.charAt(0) == '"'
                && ssid.charAt(ssid.length() - 1) == '"') {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;

    }
}
