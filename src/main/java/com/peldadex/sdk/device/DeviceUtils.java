package com.peldadex.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.NetWorkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Gathers device identity and environment data into public static fields and turns it into request
 * parameters. Field initializers run first, in declaration order, filling language, region, UA
 * string, a random UUID and OS version. The static block then fills hardware identifiers and their
 * hashes only when the SDK reports its custom privacy policy accepted, while init(Context) refills
 * every field from the given context. getDevInfo serialises the fields to JSON, getURLEncodeUA
 * form-encodes that JSON, and deviceStamp puts the UA and the JSON into a caller's parameter map.
 */
public class DeviceUtils {

    /**
     * getprop keys whose presence alone marks a vendor ROM; isTargetOS only checks that the value
     * is non-empty, and acquireDeviceRegion tries them in the order MIUI, EMUI, then OPPO or VIVO.
     */
    private static final String MIUI_FLAG = "ro.miui.ui.version.code";
    private static final String EMUI_FLAG = "ro.build.version.emui";
    private static final String OPPO_FLAG = "ro.build.version.opporom";
    private static final String VIVO_FLAG = "ro.vivo.os.version";

    /**
     * Vendor-specific properties holding the region; the EMUI one holds a locale such as "en-US",
     * so only its last dash-separated part is kept, and DEFAULT_REGION is the shared fallback.
     */
    private static final String MIUI_REGION = "ro.miui.region";
    private static final String EMUI_REGION = "persist.sys.locale";
    private static final String OPPO_VIVO_REGION = "persist.sys.country";
    private static final String DEFAULT_REGION = "ro.product.locale.region";

    /**
     * Static initializers run top to bottom, so sLang and sRegion are already set when acquireUA
     * reads them for sUA; moving sUA above them would put "null" into the UA string.
     */
    public static String sLang = Locale.getDefault().getLanguage();//设备语言
    public static String sRegion = acquireDeviceRegion();//设备区域
    public static String sUA = acquireUA();
    /**
     * A fresh random value on every class load and again on every init call, so it does not
     * identify the device across processes.
     */
    public static String sUUID = UUID.randomUUID().toString();//UUID
    /**
     * These identifier fields stay null until the static block (privacy accepted) or init fills
     * them.
     */
    public static String sImei;//IMEI
    public static String sMacAddress;//MAC
    public static String sAndroidId;//Android ID
    public static String sSerial = "unknown";//Serial
    public static String sIpAddress;//IP地址
    public static String sUniqueID;//唯一id
    public static String sOsVersion = acquireOSVersion();//系统版本

    /**
     * In the static block the hash fields stay null whenever the source value is empty; init
     * instead sets the IMEI hashes to "".
     */
    public static String sImeiMd5;//IMEI md5
    public static String sImeiSha1;//IMEI sha1
    public static String sMacAddressMd5;//Mac md5
    public static String sMacAddressSha1;//Mac sha1

    static {
        // Runs once, on first use of the class and after all field initializers; it needs
        // PeldaDexSDK to already hold an application, since a null context would throw inside
        // getAndroidId and fail class initialisation.
        Log.d("PeldaDexSDK","SDKDevice working");
        if (PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted()){
            sAndroidId = getAndroidId(PeldaDexSDK.getInstance().getApplication());
            sImei = getIMEI(PeldaDexSDK.getInstance().getApplication());
            // The hashes are computed only for a non-empty IMEI, so with no telephony access
            // sImeiMd5 and sImeiSha1 remain null and getDevInfo leaves those keys out.
            if (!TextUtils.isEmpty(sImei)) {
                sImeiMd5 = TextUtils.isEmpty(sImei)? "": MD5.getMD5(sImei);
                sImeiSha1 = TextUtils.isEmpty(sImei)? "": SHA1(sImei);
            }
            sIpAddress = acquireIpAddress(PeldaDexSDK.getInstance().getApplication());

            sMacAddress = getMacAddress(PeldaDexSDK.getInstance().getApplication());
            if (!TextUtils.isEmpty(sMacAddress)){
                sMacAddressMd5 = MD5.getMD5(sMacAddress);
                sMacAddressSha1 = SHA1(sMacAddress);
            }

            // getUniqueID queries telephony and the MAC sources again rather than reusing sImei
            // and sMacAddress.
            sUniqueID = getUniqueID(PeldaDexSDK.getInstance().getApplication());
        }

        // Writes every field, raw identifiers included, to logcat.
        outputInfo();

    }


    /**
     * Recomputes all fields with the caller's context regardless of the privacy-policy flag, and
     * generates a new UUID each time.
     */
    public static void init(Context context) {
        Log.d("PeldaDexSDK","SDKDevice working");

        // sUA is rebuilt here before sLang and sRegion are refreshed below, so it reads their
        // previous values.
        sUA = acquireUA();
        sUUID = UUID.randomUUID().toString();
        sUniqueID = DeviceUtils.getUniqueID(context);
        sImei = DeviceUtils.getIMEI(context);
        // getIMEI is called again for each use, so telephony is queried several times in this
        // method.
        sImeiMd5 = TextUtils.isEmpty(DeviceUtils.getIMEI(context))? "": MD5.getMD5(DeviceUtils.getIMEI(context));
        sImeiSha1 = TextUtils.isEmpty(DeviceUtils.getIMEI(context))? "": SHA1(DeviceUtils.getIMEI(context));
        sMacAddress = DeviceUtils.getMacAddress(context);
        // Unlike the static block, the MAC hashes are taken from whatever getMacAddress returns,
        // including an empty string or null; SHA1 returns null when its input is null.
        sMacAddressMd5 = MD5.getMD5(DeviceUtils.getMacAddress(context));
        sMacAddressSha1 = SHA1(DeviceUtils.getMacAddress(context));
        sSerial = "unknown";//Serial
        sAndroidId = DeviceUtils.getAndroidId(context);
        sLang = Locale.getDefault().getLanguage();//设备语言
        sRegion = acquireDeviceRegion();//设备区域
        sIpAddress = acquireIpAddress(context);
        sOsVersion = acquireOSVersion();//系统版本

        outputInfo();
    }


    //获取设备区域Country
    private static String acquireDeviceRegion() {
        // Falls through the sources in order (vendor property, default property, first entry of
        // the system LocaleList, default Locale country) and stops at the first non-empty one; for
        // an EMUI value "zh-CN" the split gives ["zh", "CN"] and "CN" is kept, and an undashed
        // value such as "en" is kept whole.
        String region = null;


        if (isTargetOS(MIUI_FLAG)) {// MIUI
            region = getSystemProperties(MIUI_REGION);
        } else if (isTargetOS(EMUI_FLAG)) {//EMUI
            String locale = getSystemProperties(EMUI_REGION);
            // getSystemProperties never returns null, so split is safe; an empty value splits to
            // [""] and leaves region empty for the fallbacks below.
            String[] parts = locale.split("-");
            region = parts[parts.length - 1];
            Log.e("PeldaDexSDK", "EMUI parts-->" + parts.toString());
        } else if (isTargetOS(OPPO_FLAG) || isTargetOS(VIVO_FLAG)) {//OPPO and VIVO
            region = getSystemProperties(OPPO_VIVO_REGION);
        }

        // 区域为空时读取默认区域属性
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperties(DEFAULT_REGION);
        }

        if (TextUtils.isEmpty(region)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0以上
                try {
                    // LocaleList is reached by reflection; getDefault is static, so the receiver
                    // passed to invoke is ignored.
                    Class<?> className = Class.forName("android.os.LocaleList");
                    Method getDefault = className.getMethod("getDefault");
                    Object defult = getDefault.invoke(className);

                    Method size = defult.getClass().getMethod("size");
                    Object resultSize = size.invoke(defult);
                    // Index 0 is read only after size confirms a non-empty list, so get(0) cannot
                    // go out of range.
                    if (resultSize instanceof Integer && (int) resultSize > 0) {
                        Method getObj = defult.getClass().getMethod("get", int.class);
                        Object localeObj = getObj.invoke(defult, 0);
                        Method getCountry = localeObj.getClass().getMethod("getCountry");
                        Object localeCountry = getCountry.invoke(localeObj);
                        if (localeCountry instanceof String)
                            region = (String) localeCountry;
                    }
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

        if (TextUtils.isEmpty(region)) {
            Locale locale = Locale.getDefault();
            region = locale.getCountry();
        }
        // The trimmed result can still be empty when every source fails.
        if (!TextUtils.isEmpty(region))
            region = region.trim();
        return region;
    }


    /**
     * Spawns a getprop shell process and reads its first output line; any IOException leaves ret
     * null, so the property counts as absent and the method returns false.
     */
    private static boolean isTargetOS(String targetFlag) {
        BufferedReader input = null;
        String ret = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + targetFlag);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            ret = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return !TextUtils.isEmpty(ret);
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection; any failure, null or
     * all-whitespace value yields "", so callers can call split or endsWith on the result without
     * a null check.
     */
    public static String getSystemProperties(String propKey) {
        String ret = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            ret = (String) method.invoke(cls, propKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (ret != null && TextUtils.getTrimmedLength(ret) > 0) {
            return ret;
        } else {
            return "";
        }
    }

    /**
     * True only when the named package is installed and flagged as a system app; a missing package
     * gives false.
     */
    private static boolean isMiui(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getPackageInfo("com.miui.cloudservice", 0).applicationInfo;
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void outputInfo() {
        Log.e("PeldaDexSDK", "----------------------device-----------------------");

        Log.d("PeldaDexSDK", "DeviceUtils sUA-->" + sUA);
        Log.d("PeldaDexSDK", "DeviceUtils sUUID-->" + sUUID);
        Log.d("PeldaDexSDK", "DeviceUtils sUniqueID-->" + sUniqueID);
        Log.d("PeldaDexSDK", "DeviceUtils sImei-->" + sImei);
        Log.d("PeldaDexSDK", "DeviceUtils sImeiMd5-->" + sImeiMd5);
        Log.d("PeldaDexSDK", "DeviceUtils sImeiSha1-->" + sImeiSha1);
        Log.d("PeldaDexSDK", "DeviceUtils sMacAddress-->" + sMacAddress);
        Log.d("PeldaDexSDK", "DeviceUtils sMacAddressMd5-->" + sMacAddressMd5);
        Log.d("PeldaDexSDK", "DeviceUtils sMacAddressSha1-->" + sMacAddressSha1);
        Log.d("PeldaDexSDK", "DeviceUtils sSerial-->" + sSerial);
        Log.d("PeldaDexSDK", "DeviceUtils sAndroidId-->" + sAndroidId);
        Log.d("PeldaDexSDK", "DeviceUtils sLang-->" + sLang);
        Log.d("PeldaDexSDK", "DeviceUtils sRegion-->" + sRegion);
        Log.d("PeldaDexSDK", "DeviceUtils sIpAddr-->" + sIpAddress);

        Log.e("PeldaDexSDK", "----------------------end-----------------------");
    }

    /**
     * Picks the first non-empty value in the order telephony ID, MAC, Android ID, serial; on a
     * device without telephony but with a readable wlan0 address, the MAC string becomes the
     * unique ID.
     */
    private static String getUniqueID(Context context) {
        String uniqueID = getDeviceId(context);
        if(TextUtils.isEmpty(uniqueID)) {
            uniqueID = getMacAddress(context);
            if(TextUtils.isEmpty(uniqueID)) {
                uniqueID = getAndroidId(context);
                if(TextUtils.isEmpty(uniqueID)) {
                    uniqueID = getSerial();
                }
            }
        }
        return uniqueID;
    }


    /**
     * Above API 26 it tries getImei(0), then getMeid(0), then getDeviceId, keeping the first
     * non-empty result; at API 26 and below it calls getDeviceId directly. Any Throwable, such as
     * a denied permission, gives "", and a missing telephony service also gives "".
     */
    public static String getDeviceId(Context context) {
        String result = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) { // >26时需要用反射获取IMEI
                    @SuppressLint("PrivateApi") Class<?> telephoneClazz = Class.forName("android.telephony.TelephonyManager");
                    Method method = telephoneClazz.getMethod("getImei", int.class);
                    String imeiResult = (String) method.invoke(telephonyManager, 0);
                    Log.d("PeldaDexSDK", "sdk_init>26 --> imeiResult -->" + imeiResult);
                    result = imeiResult;

                    if (TextUtils.isEmpty(result)) {//>26时，如果获取IMEI为空时，需要获取meid
                        method = telephoneClazz.getMethod("getMeid", int.class);
                        String meidResult = (String) method.invoke(telephonyManager, 0);
                        Log.d("PeldaDexSDK", "sdk_init>26 --> meidResult -->" + meidResult);
                        result = meidResult;


                        if (TextUtils.isEmpty(result)) {//>26时，如果获取IMEI,MEID都为空时，需要获取DeviceId
                            String deviceIDResult = telephonyManager.getDeviceId();
                            Log.d("PeldaDexSDK", "sdk_init>26 --> deviceIDResult -->" + deviceIDResult);
                            result = deviceIDResult;
                        }
                    }
                } else {//<=26时,使用getDeviceId
                    String deviceIDResult = telephonyManager.getDeviceId();
                    Log.d("PeldaDexSDK", "sdk_init<=26 --> deviceIDResult -->" + deviceIDResult);
                    result = deviceIDResult;
                }
            } catch (Throwable ignored) {
                result = "";
                Log.d("PeldaDexSDK", "exception--> deviceIDResult -->" + result);
            }
        }

        return result;
    }

    /*** 获取IMEI号*/
    private static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    /*** 获取MAC地址*/
    private static String getMacAddress(Context context) {
        // Below Android 6 the WifiManager value is used; from 6 on the wlan0 interface is tried
        // first and the sysfs file is read only when that yields an empty string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getMacAddressFromWifiManager(context);
        } else {
            String macAddress = getMacAddressFromNetworkInterfaces();
            return TextUtils.isEmpty(macAddress) ? getMacAddressFromFile() : macAddress;
        }
    }

    private static String getSerial() {
        // Below Android O the public Build.SERIAL field is returned directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Build.SERIAL;
        } else {
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method get = c.getMethod("getSerial");
                String serial = (String)get.invoke(c);
            } catch (Throwable ignored) {
            }

            return "";
        }
    }

    /*** 获取AndroidID*/
    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*** <android6.0获取MAC地址*/
    private static String getMacAddressFromWifiManager(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    /*** 从文件读取MAC地址*/
    private static String getMacAddressFromFile() {
        // Reads only the first line of the sysfs file; any failure leaves "", while an empty file
        // makes readLine return null, which is passed back as is.
        String macAddress = "";
        FileReader fileReader = null;
        BufferedReader br = null;
        try {
            fileReader = new FileReader("/sys/class/net/wlan0/address");
            br = new BufferedReader(fileReader, 1024);
            macAddress = br.readLine();
        } catch (Throwable e) {
            // ignore
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable ignored) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return macAddress;
    }

    /*** >=android6.0获取MAC地址*/
    private static String getMacAddressFromNetworkInterfaces() {
        // Only the interface named wlan0 is considered; if it has no hardware address the method
        // returns "" at once instead of checking further interfaces.
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (!networkInterface.getName().equals("wlan0")) {
                    continue;
                }
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder builder = new StringBuilder();
                for (byte bit : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, and Formatter maps
                    // negative bytes to 0x80..0xFF; for bytes {0x0A, (byte) 0xFF} the builder
                    // holds "0A:FF:" and the trailing colon is removed below to give "0A:FF".
                    builder.append(String.format("%02X:", bit));
                }

                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*** 获取IP*/
    private static String acquireIpAddress(Context context) {
        String ipAddress = getIpAddressFromWifi(context);
        return TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress) ? getIpAddressFromNetworkInterface() : ipAddress;
    }

    /*** 从网络接口获取IP*/
    private static String getIpAddressFromNetworkInterface() {
        try {
            Enumeration<NetworkInterface> faces = NetworkInterface.getNetworkInterfaces();
            while (faces.hasMoreElements()) {
                NetworkInterface networkInterface = faces.nextElement();
                Enumeration<InetAddress> addressesIntf = networkInterface.getInetAddresses();

                while (addressesIntf.hasMoreElements()) {
                    InetAddress inetAddress = addressesIntf.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /*** 从WiFi获取IP*/
    private static String getIpAddressFromWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            return toStringIP(manager.getConnectionInfo().getIpAddress());
        }
        return "0.0.0.0";
    }

    private static String toStringIP(int ip) {
        StringBuilder builder = new StringBuilder();
        builder.append(((ip) & 0xFF)).append(".");
        builder.append(((ip >> 8) & 0xFF)).append(".");
        builder.append(((ip >> 16) & 0xFF)).append(".");
        builder.append(((ip >> 24) & 0xFF));
        return builder.toString();
    }

    private static boolean isIpv4(String ip) {
        String regex = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    //获取设备信息
    public static String getDevInfo() {
        // network, os, model and platform are always included; identifiers and a freshly fetched
        // OAID are added only after privacy acceptance. JSONObject.put with a null value removes
        // the key, so a null sImei leaves no "imei" entry, and any exception makes the method
        // return null.
        JSONObject object = new JSONObject();
        String result = null;
        try {
            object.put("network", NetWorkUtil.getAPNType(PeldaDexSDK.getInstance().getApplication()));
            object.put("os", DeviceUtils.sOsVersion);
            object.put("model", Build.MODEL);
            object.put("platform", "android");
            if (PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted()){
                object.put("androidId", DeviceUtils.sAndroidId);
                object.put("imei", DeviceUtils.sImei);
                object.put("imeiSha1", DeviceUtils.sImeiSha1);
                object.put("imeiMd5", DeviceUtils.sImeiMd5);
                object.put("ipAddr", DeviceUtils.sIpAddress);
                object.put("mac", DeviceUtils.sMacAddress);
                object.put("oaid", IdentifierManager.getOAID(PeldaDexSDK.getInstance().getApplication()));
                object.put("deviceId", DeviceUtils.sUniqueID);
            }

            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //Encode后的设备信息
    public static String getURLEncodeUA() {
        // Form-encodes the JSON as UTF-8, so {"a":1} becomes %7B%22a%22%3A1%7D; a null or empty
        // getDevInfo result is returned unencoded.
        String result = null;
        try {
            result = getDevInfo();
            if (!TextUtils.isEmpty(result))
                result = URLEncoder.encode(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins eight fields with "|": manufacturer, device name, OS version, display id, SDK level,
     * device code, language and region; a missing property leaves an empty slot such as "||"
     * rather than shifting the positions.
     */
    private static String acquireUA() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getSystemProperties("ro.product.manufacturer")).append("|");
        buffer.append(DeviceUtils.acquireDeviceName()).append("|");
        buffer.append(acquireOSVersion()).append("|");
        buffer.append(getSystemProperties("ro.build.display.id")).append("|");
        buffer.append(getSystemProperties("ro.build.version.sdk")).append("|");
        buffer.append(getSystemProperties("ro.product.device")).append("|");
        buffer.append(DeviceUtils.sLang).append("|");
        buffer.append(DeviceUtils.sRegion);
        return buffer.toString();
    }

    /**
     * Prefers the marketing name and falls back to the model property; invoke(null, ...) works
     * because get is static, and any reflection failure leaves "".
     */
    public static String acquireDeviceName() {
        String name = "";
        Method method = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            method = clazz.getMethod("get", String.class);
            name = (String) method.invoke(null, "ro.product.marketname");
            name = TextUtils.isEmpty(name) ? (String) method.invoke(null, "ro.product.model") : name;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Builds release_tag_incremental, where the first matching check wins in the order alpha,
     * develop, stable, else "na"; release "13" on a user build with incremental "1234" gives
     * "13_stable_1234".
     */
    private static String acquireOSVersion() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getSystemProperties("ro.build.version.release"));
        buffer.append("_");
        if (DeviceUtils.isAlphaBuild()) {
            buffer.append("alpha");
        } else if (DeviceUtils.isDevelopmentVersion()) {
            buffer.append("develop");
        } else if (DeviceUtils.isStableVersion()) {
            buffer.append("stable");
        } else {
            buffer.append("na");
        }
        buffer.append("_");
        buffer.append(Build.VERSION.INCREMENTAL);
        return buffer.toString();
    }

    private static boolean isAlphaBuild() {
        try {
            // getSystemProperties returns "" rather than null, so endsWith cannot throw here.
            return getSystemProperties("ro.product.mod_device").endsWith("_alpha");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isDevelopmentVersion() {
        try {
            String VERSION_INCREMENTAL = Build.VERSION.INCREMENTAL;
            if (!TextUtils.isEmpty(Build.VERSION.INCREMENTAL)) {
                // matches() needs the whole string, so "9.5.17" and "9.5.17-internal" count as
                // development versions while "V14.0.1" does not because of its leading letter.
                return VERSION_INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isStableVersion() {
        // A build counts as stable only when its type is "user" and its incremental does not match
        // the development pattern.
        return "user".equals(Build.TYPE) && !isDevelopmentVersion();
    }

    //添加到请求参数中
    public static void deviceStamp(Map<String, String> params) {
        // A null map is rejected up front; existing "ua" and "deviceInfo" entries are overwritten,
        // and deviceInfo may be null when getDevInfo fails.
        if (params == null)
            throw new IllegalArgumentException("make sure the params can not be nyll before call deviceStamp");
        params.put("ua", DeviceUtils.sUA);
        params.put("deviceInfo", DeviceUtils.getDevInfo());

        outputInfo();
    }

    /**
     * Hashes the platform-default-charset bytes with SHA-1 and Base64-encodes the 20-byte digest
     * with URL_SAFE, giving 28 characters plus a newline; the first 16 characters are returned, or
     * null on any failure, including null input.
     */
    private static String SHA1(String decript) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            String result = Base64.encodeToString(messageDigest, Base64.URL_SAFE);
            return result.substring(0, 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    private static void writeToFile(Context context, String content) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates, so each call replaces the previous contents of the
            // app-private file.
            fos = context.openFileOutput("fileName", context.MODE_PRIVATE);
            fos.write(content.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" when the given path does not exist under the app's files directory; otherwise
     * reads the number of bytes available() reports in a single read call.
     */
    private static String readCacheFile(Context context, String path) {
        String data = context.getFilesDir().getAbsolutePath();

        StringBuilder sb = new StringBuilder(data).append("/").append(path);
        File file = new File(sb.toString());
        if (!file.exists())
            return "";

        FileInputStream fis = null;
        StringBuilder content = new StringBuilder();
        try {
            fis = context.openFileInput("fileName");
            byte[] buffer = new byte[fis.available()];
            int len = fis.read(buffer);
            content.append(new String(buffer, 0, len));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    //获取SSID
    public static String getSSID(Context context) {
        // Strips one pair of surrounding double quotes from the SSID, so "\"HomeNet\"" becomes
        // HomeNet; a null SSID becomes "".
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"')
                ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static boolean checkPermission(Context context, String permission) {
        return false;
    }

}
