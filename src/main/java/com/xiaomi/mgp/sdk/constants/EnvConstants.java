/*
 * Supplies the server hosts, relative request paths and page addresses the SDK uses. Most are
 * fixed strings. The base server address, heartbeat address, platform account host and two
 * real-name pages come instead from the private EnvHelper, whose static initialisation first
 * assigns defaults and then lets a debug settings file override them. The public constants copy
 * the helper's values once, when EnvConstants is first initialised, so later changes to the helper
 * would not reach them.
 */
package com.xiaomi.mgp.sdk.constants;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class EnvConstants {

    /**
     * True only when a debug file was found and loaded without error. A debuggable app with no
     * such file still gets false.
     */
    public final static boolean IS_DEBUG = EnvHelper.DEBUG_ENABLE;
    /**
     * Null unless a loaded debug file supplies SDK_SERVER_BASEURL. sTarget has no default, and
     * getProperty without a fallback returns null for a missing key.
     */
    public final static String HOST_SDK_BASE = EnvHelper.sTarget;
    /**
     * These paths are relative and have no leading slash, so any base URL they are appended to
     * must end with a slash.
     */
    public final static String URL_PATH_QUERY_SDK_CONFIGS = "user/config";
    public final static String URL_PATH_MOBILE_VERIFY_CODE = "user/verifyCode";


    public static final String URL_PATH_PRIVATE_GRANT = "user/private-grant";
    public final static String URL_PATH_QUERY_REALNAME_STRATEGE_CONFIG = "game/queryGameRealnameConfig";
    public final static String URL_PATH_QUERY_ORDER = "order/queryOrder";
    public final static String URL_PATH_QUERY_ACCOUNT_BIND = "user/queryAccountBind";
    // V3
    public final static String URL_PATH_USER_V3 = "user/v3/login";
    public final static String URL_PATH_REFRESH_TOKEN_V3 = "user/v3/refreshToken";
    public final static String URL_PATH_ORDER_CREATE_V3 = "order/v3/createOrder";
    public final static String URL_PATH_VERIFY_CODE_V3 = "user/v3/sendVerifyCode";
    public final static String URL_PATH_PLATFORM_ACCOUNT_BIND_V3 = "user/v3/platformAccountBind";
    public final static String URL_PATH_VERIFY_BINDINFO_V3 = "user/v3/verifyBindInfo";
    public final static String URL_PATH_MODIFY_BIND_INFO_V3 = "user/v3/modifyBindInfo";
    public final static String URL_PATH_QUERY_ACCOUNT_BIND_V3 = "user/v3/queryAccountBind";
    public final static String URL_PATH_PROTECTION_UPDATE_V3 = "fatigue/v3/updateUserStatus";
    public final static String URL_USER_REALNAME_QUERY_V3 = "user/v3/queryUserRealname";
    public final static String URL_REALNAME_VERIFY_V3 = "user/v3/verifyRealname";
    public final static String URL_REALNAME_AUTH_V3 = "user/v3/realnameAuth";
    public final static String URL_PATH_PURCHASE_LIMITS_V3 = "order/v3/rechargeLimitCheck";
    public final static String URL_PATH_PAY_CALLBACK_GOOGLE = "pay/googlepay/v3/validateReceiptByObfuscated";
    // 防沉迷心跳
    public final static String URL_ANTI_HEARTBEAT = EnvHelper.sAntiAddictionUrl;
    // 平台账号服务
    public final static String HOST_PLATFORM_ACCOUNT = EnvHelper.sPlatformAccountHost;

    /**
     * Unlike the real-name collect and info pages, the privacy, guard and notice pages are literal
     * values that the debug file cannot override.
     */
    public static final String PAGE_PRIVACY_DETAILS = "https://privacy.sdkvendor.example/gamereleaseSDK/zh_CN/";
    // 实名信息采集页
    public final static String PAGE_REALNAME_COLLECT = EnvHelper.sRealnameCollectPage;
    // 实名信息管理页
    public final static String PAGE_REALNAME_INFO = EnvHelper.sRealnameManagementPage;
    // 实名防沉迷说明页
    public final static String PAGE_REALNAME_GUARD = "https://static.sdkvendor.example/game/gamepub/fx/real-faq.html";
    // 实名宣传Banner
    public final static String PAGE_REALNAME_NOTICE = "https://static.sdkvendor.example//game/gamepub/fxSdk/notice/notice.html";

    private static class EnvHelper {
        /**
         * A dot-prefixed name looked up directly inside the app's external files directory.
         */
        private static final String DEBUG_FILE = ".file_sdk_env";
        private static final String DEBUG_PARAM_RC = "SDK_PAGE_URL_RC";
        private static final String DEBUG_PARAM_RM = "SDK_PAGE_URL_RM";
        private static final String DEBUG_PARAM_ANTI = "SDK_ANTI_HEARTBEAT_URL";
        private static final String DEBUG_PARAM_T = "SDK_SERVER_BASEURL";
        private static final String DEBUG_PARAM_PF = "SDK_PF_SERVER_URL";

        /**
         * Created in debugEnable and filled only there; it stays null when no debug file is
         * present.
         */
        private static Properties sProp;

        private static String sRealnameCollectPage = "https://static.sdkvendor.example/game/gamepub/fxSdk/realname/index.html";
        private static String sRealnameManagementPage = "https://static.sdkvendor.example/game/gamepub/fxSdk/realname/info.html";
        private static String sAntiAddictionUrl = "https://anti-addiction.sdkvendor.example/behavior/heartbeat";
        private static String sPlatformAccountHost = "https://api.backend.example";
        /**
         * Has no default and stays null unless the loaded file contains the base URL key.
         */
        private static String sTarget;
        // 须在默认地址赋值之后执行,调试文件中的地址才会生效
        private static final boolean DEBUG_ENABLE = debugEnable();

        static {
            // Static initialisers run in text order, so this block runs after DEBUG_ENABLE's call
            // and logs the final, possibly overridden, values. A null target is logged as the word
            // null.
            Log.d("MiGameSDK", "EnvConfig sTarget-->" + (TextUtils.isEmpty(sTarget) ? "null" : sTarget));
            Log.d("MiGameSDK", "EnvConfig sAntiAddictionUrl-->" + sAntiAddictionUrl);
            Log.d("MiGameSDK", "EnvConfig sRealnameCollectPage-->" + sRealnameCollectPage);
            Log.d("MiGameSDK", "EnvConfig sRealnameManagementPage-->" + sRealnameManagementPage);
        }

        // 可调试(debug)构建中存在调试配置文件时,用其中的地址覆盖默认地址
        private static boolean debugEnable() {
            // Returning here before sProp is touched means release builds and devices without the
            // file never create the Properties object.
            if (!hasDebugFile()) {
                return false;
            }

            if (sProp == null) {
                sProp = new Properties();
            }

            // Resolves the same directory that hasDebugFile has just confirmed exists, so the
            // opened path matches the one tested.
            File sdkDataDir = MiGameSdk.getInstance().getApplication().getExternalFilesDir(null);
            File target = new File(sdkDataDir, DEBUG_FILE);
            FileInputStream in = null;
            try {
                in = new FileInputStream(target);
                // Properties.load parses key=value lines from the byte stream as ISO 8859-1. Keys
                // missing from the file keep their current values through the getProperty
                // fallback, except the base URL, which has no fallback.
                sProp.load(in);
                sTarget = sProp.getProperty(DEBUG_PARAM_T);
                sAntiAddictionUrl  = sProp.getProperty(DEBUG_PARAM_ANTI, sAntiAddictionUrl);
                sRealnameCollectPage  = sProp.getProperty(DEBUG_PARAM_RC, sRealnameCollectPage);
                sRealnameManagementPage = sProp.getProperty(DEBUG_PARAM_RM, sRealnameManagementPage);
                sPlatformAccountHost = sProp.getProperty(DEBUG_PARAM_PF, sPlatformAccountHost);
                // Reached only after loading succeeds, which makes IS_DEBUG true.
                return true;
            } catch (Exception e) {
                // Failing to open or parse the file only prints the error. Load throws before any
                // field is assigned, so the defaults stay in place and the method returns false.
                e.printStackTrace();
            } finally {
                // Closing the stream in finally releases it on both the success and the failure
                // path.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return false;
        }

        private static boolean hasDebugFile() {
            boolean result = false;
            try {
                // 正式(不可调试)构建不读取调试配置文件
                int appFlags = MiGameSdk.getInstance().getApplication().getApplicationInfo().flags;
                // A clear FLAG_DEBUGGABLE bit masks to 0, so non-debuggable apps stop here with
                // false.
                if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    return false;
                }
                File sdkDataDir = MiGameSdk.getInstance().getApplication().getExternalFilesDir(null);
                // A null directory means external storage is not available. A null or missing
                // directory ends the check with false.
                if (sdkDataDir == null || !sdkDataDir.exists()) {
                    return false;
                }
                if (sdkDataDir.exists() && sdkDataDir.isDirectory()) {
                    // The result is true only when the debug file exists inside an existing
                    // directory. Any exception raised along the way is printed and leaves the
                    // result false.
                    result = new File(sdkDataDir, DEBUG_FILE).exists();
                } else {
                    sdkDataDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        private static boolean checkPermission() {
            return true;
        }

        private static void wiritDF() {
            File sdkDataDir = MiGameSdk.getInstance().getApplication().getExternalFilesDir(null);
            if (sdkDataDir == null || !sdkDataDir.exists()) {
                Log.e("MiGameSDK", "存储失败,请检查目标路径是否存在");
                return;
            }

            File target =new File(sdkDataDir.getAbsolutePath(), ".cache_file");
            Log.d("MiGameSDK", "准备写入内容: " + target.getAbsolutePath());

            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(target);
                outputStream.write("hello world".getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
