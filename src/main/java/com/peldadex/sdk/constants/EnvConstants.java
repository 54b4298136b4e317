/*
 * Fixes the SDK's server bases, relative controller paths and help page addresses when the class
 * loads. The static block copies values out of the private EnvHelper. EnvHelper's own
 * initialisation decides once whether a local debug properties file applies and, if it does, loads
 * the server target and page addresses from it. If the application cannot be obtained at that
 * moment, the defaults are used, and none of the values change afterwards.
 */
package com.peldadex.sdk.constants;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EnvConstants {
	/**
	 * True only when the build is debuggable and the debug file loaded without error.
	 */
	public static final boolean IS_DEBUG;
	public static final String PeldaDex_GLOBAL_BASE;
	/**
	 * Null unless the debug file sets the server key. PathConstants uses it only when IS_DEBUG is
	 * true and the value is non-empty.
	 */
	public static final String PeldaDex_HOST_BASE;
	/**
	 * Each path is relative and begins with a slash, to be appended to a host base that
	 * PathConstants has stripped of trailing slashes.
	 */
	public static final String URL_PATH_GET_TOKEN = "/user/getToken";
	public static final String URL_PATH_GET_TOKEN_V3 = "/user/getToken_v3";
	public static final String URL_PATH_PAY_GET_ORDERID = "/pay/getOrderID";
	public static final String URL_PATH_PAY_GET_ORDERID_V3 = "/pay/getOrderID_v3";
	public static final String URL_PATH_PAY_COMPLETE = "/pay/complete";
	public static final String URL_PATH_ADD_GAME_ROLE_INFO = "/user/addServerDistrictRole";
	public static final String URL_PATH_OPEN_V2 = "/sdk/open_v2";
	public static final String URL_PATH_CAN_TOURIST_LOGIN = "/user/canTouristLogin";
	public static final String URL_PATH_TOURIST_LOGIN = "/user/touristLogin";
	public static final String URL_PATH_TOURIST_LOGIN_V3 = "/user/touristLogin_v3";
	public static final String URL_PATH_TOURIST_BIND = "/user/touristBind";
	public static final String URL_PATH_TOURIST_BIND_V3 = "/user/touristBind_v3";
	public static final String URL_PATH_QUERY_USER_DETAILS = "/user/queryUserDetailMsg";
	public static final String URL_PATH_EXCHANGEGIFTCODE_V3 = "/user/exchangeGiftCode_v3";//兑换码
	public static final String URL_PATH_STOREGAMEARCHIVE_V3 = "/user/storeGameArchive_v3";//云存档v3接口
	public static final String URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3 = "/user/hadStoreGameArchive_v3";//云存档v3是否有存档
	public static final String URL_PATH_NEW_LOAD_STOREGAMEARCHIVE_V3 = "/user/getLoadLatestGameArchiveUrl_v3";//云存档v3拉取下载地址
	public static final String URL_PATH_LOADLATESTGAMEARCHIVE_V3 ="/user/loadLatestGameArchive_v3";//获取存档最新文件
	public static final String URL_PATH_NEW_GET_STOREGAMEARCHIVE_V3 = "/user/getStoreGameArchiveUrl_v3";
	public static final String URL_PATH_KRV_CONFIG_V3 = "/game/promoProductList";
	public static final String URL_PATH_PRIVATE_GRANT = "/user/privateGrant_v2";
	public static final String URL_GAME_PRODUCTLIST = "/game/productList_v1";
	/**
	 * Absolute, unlike the paths above, and ends with an empty signature parameter whose value the
	 * caller appends.
	 */
	public static final String URL_SUBMIT_PRIVACY = "https://community.gamesdk.example/scorpio-msg/api/msg/privacy/v1/user?signature=";

	/** pages */
	public static final String PAGE_SDK_CONTACT_US;
	public static final String PAGE_SDK_PRIVACY;
	public static final String PAGE_SDK_FAQ;
	public static final String PAGE_SDK_FEEDBACK;

	public static final String PAGE_SDK_IM_SERVICE;//online customer service

	static {
		IS_DEBUG = EnvHelper.DEBUG_ENABLE;
		PeldaDex_HOST_BASE = EnvHelper.sTarget;
		// The global base is fixed, and the debug file cannot override it.
		PeldaDex_GLOBAL_BASE = "https://api.gamesdk.example/u8server";
		PAGE_SDK_CONTACT_US = EnvHelper.sContactUs;
		PAGE_SDK_PRIVACY = EnvHelper.sPrivacy;
		PAGE_SDK_FAQ = EnvHelper.sFAQ;
		PAGE_SDK_FEEDBACK = EnvHelper.sFeedback;
		PAGE_SDK_IM_SERVICE = EnvHelper.sIMService;
	}

	private static class EnvHelper {

		private static final String DEBUG_FILE = ".file_sdk_env";

		private static final String DEBUG_PARAM_T = "PeldaDexSERVER_URL";
		private static String sTarget;


		private static final String DEBUG_PARAM_CU = "PeldaDex_PAGE_CONTACT_US";
		private static String sContactUs = "https://static.gamesdk.example/game/gamepub/fxSdk/cuService/index.html";


		private static final String DEBUG_PARAM_PR = "PeldaDex_PAGE_PRIVACY";
		private static String sPrivacy = "https://static.gamesdk.example/game/gamepub/fxSdk/privacy/index.html";


		private static final String DEBUG_PARAM_FAQ = "PeldaDex_PAGE_FAQ";
		private static String sFAQ = "https://static.gamesdk.example/game/gamepub/fxSdk/faq/index.html";


		private static final String DEBUG_PARAM_FB = "PeldaDex_PAGE_FEEDBACK";
		private static String sFeedback = "https://static.gamesdk.example/game/gamepub/feedback/index.html";


		private static final String DEBUG_PARAM_IMS = "PeldaDex_PAGE_IM_SERVICE";
		private static String sIMService = "https://static.gamesdk.example/game/gamepub/zc_customer_service/index.html";

		/**
		 * Initialised after the page defaults above, because static initialisers run in source
		 * order. If this line were placed earlier, the defaults would overwrite what debugEnable
		 * loaded.
		 */
		private static final boolean DEBUG_ENABLE = debugEnable();

		/**
		 * Declared after DEBUG_ENABLE, yet it keeps the object that debugEnable created, because a
		 * field without an initialiser is not reset when its turn comes.
		 */
		private static Properties sProp;

		static {
			// Runs after DEBUG_ENABLE, so the logged values are the final ones, taken from the
			// file or from the defaults.
			Log.e("PeldaDexSDK", "EnvConfig sTarget-->" + (TextUtils.isEmpty(sTarget) ? "null" : sTarget));
			Log.e("PeldaDexSDK", "EnvConfig sContactUs-->" + sContactUs);
			Log.e("PeldaDexSDK", "EnvConfig sPrivacy-->" + sPrivacy);
			Log.e("PeldaDexSDK", "EnvConfig sFAQ-->" + sFAQ);
			Log.e("PeldaDexSDK", "EnvConfig sFeedback-->" + sFeedback);
			Log.e("PeldaDexSDK", "EnvConfig sIMService-->" + sIMService);
		}

		/**
		 * Returns true only after the file loads. Each page key missing from the file keeps its
		 * default, while a missing server key leaves sTarget null. A read failure returns false
		 * with nothing changed, since every assignment comes after the load.
		 */
		private static boolean debugEnable() {

			// 本地存在调试文件时，从中读取服务端地址和页面地址
			if(!hasDF()) {
				return false;
			}
			if(sProp == null) {
				sProp = new Properties();
			}
			final Context app = PeldaDexSDK.getInstance().getApplication();

			final File debugFile = new File(app.getExternalFilesDir(null), DEBUG_FILE);

			InputStream is = null;
			try {

				is = new FileInputStream(debugFile);
				sProp.load(is);
				sTarget = sProp.getProperty(DEBUG_PARAM_T);
				sContactUs = sProp.getProperty(DEBUG_PARAM_CU, sContactUs);
				sPrivacy = sProp.getProperty(DEBUG_PARAM_PR, sPrivacy);
				sFAQ = sProp.getProperty(DEBUG_PARAM_FAQ, sFAQ);
				sFeedback = sProp.getProperty(DEBUG_PARAM_FB, sFeedback);
				sIMService = sProp.getProperty(DEBUG_PARAM_IMS, sIMService);
				return true;
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				// Closes the stream on both paths; a close failure is only printed and does not
				// change the result.
				if(is != null) {
					try {

						is.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}

			return false;
		}

		/**
		 * Returns false for non-debuggable builds, when the external files directory is
		 * unavailable, or when any step throws, for example because the application is not set
		 * yet. Otherwise it returns true exactly when the debug file exists.
		 */
		private static boolean hasDF() {
			try {
				final Context app = PeldaDexSDK.getInstance().getApplication();
				// 调试文件只在可调试的包中生效，外部存储中的文件改不了正式包的地址
				if ((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
					return false;
				}
				final File storeFilesDir = app.getExternalFilesDir(null);
				if(storeFilesDir != null && storeFilesDir.exists()) {
					if (storeFilesDir.exists() && storeFilesDir.isDirectory()) {

						final File debugFile = new File(storeFilesDir, DEBUG_FILE);

						return debugFile.exists();
					} else {
						storeFilesDir.mkdirs();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * 写本地文件
		 */
		private static void wiritDF() {
			// Writes a fixed UTF-8 text to a hidden cache file in the external files directory,
			// replacing any previous content. When the directory is missing, it only logs an
			// error.
			final Context context = PeldaDexSDK.getInstance().getApplication();
			String content = "hello world";
			final File storeFilesDir = context.getExternalFilesDir(null);
			if(storeFilesDir != null && storeFilesDir.exists()) {

				final File debugFile = new File(storeFilesDir.getAbsolutePath(), ".cache_file");
				Log.d("PeldaDexSDK", "准备写入内容: " + debugFile.getAbsolutePath());
				OutputStream fos = null;
				try {
					fos = new FileOutputStream(debugFile);
					fos.write(content.getBytes("UTF-8"));
					fos.flush();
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
			} else {
				Log.e("PeldaDexSDK","存储失败,请检查目标路径是否存在");
			}

		}

		private static boolean checkPermission() {
			return true;
		}

	}
}
