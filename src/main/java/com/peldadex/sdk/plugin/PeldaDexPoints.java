/*
 * Fans each statistics event out to up to three sinks in a fixed order: the IPoint plugin loaded
 * by init, the static EventUtils hooks, then an optional extra reporter set through registPlugin.
 * Register, login, purchase, logout, pause, resume and the map form of reportCustom reach all
 * three; reportOnDestory skips EventUtils, and the string form of reportCustom reaches only the
 * extra reporter. Null sinks are skipped, so calls before init still reach EventUtils and any
 * registered extra reporter.
 */
package com.peldadex.sdk.plugin;

import android.util.Log;

import com.peldadex.sdk.EventUtils;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.protocol.IPoint;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 数据统计，上报类
 *
 * 负责SDK与游戏数据的数据统计
 *
 */
public class PeldaDexPoints {

	private IPoint reporterPlugin;
	/**
	 * Set or replaced at any time by registPlugin and cleared by unregistPlugin, independently of
	 * the plugin loaded in init.
	 */
	private IPoint extraReporter;

	private static PeldaDexPoints mInstance;
	
	public static PeldaDexPoints getInstance() {
		
		// Creation is synchronized on the class so concurrent first calls share one instance.
		synchronized(PeldaDexPoints.class) {
			if(null == mInstance) {
				mInstance = new PeldaDexPoints();
			}
		}
		
		return mInstance;
	}

	/**
	 * 初始化统计相关操作
	 */

	public void init() {
		reporterPlugin = (IPoint) PluginFactory.getInstance().initPlugin(IPoint.PLUGIN_TYPE);
        // onInit runs only when a plugin was loaded, while EventUtils.onInitEvent runs either way.
        if (reporterPlugin != null)
			reporterPlugin.onInit(); //加载插件后调用其onInit方法

		EventUtils.onInitEvent();
	}

	/**
	 * 获取当前的统计类
	 */
	public IPoint getExtraReporter() {
		return extraReporter;
	}
	
	/**
	 * 注册指定的统计类
	 * 
	 * @param reporter
	 */
	
	public void registPlugin(IPoint reporter) {
		extraReporter = reporter;
	}

	/**
	 * 取消注册
	 * 
	 */
	
	public void unregistPlugin() {
		extraReporter = null;
	}
	
    /**
     * 统计注册事件
     */

	public void reportRegister(UToken utoken,boolean success) {
        if(reporterPlugin != null)
            reporterPlugin.onRegister(utoken, success);

		EventUtils.onRegisterEvent(utoken,success); //同时统计

        if(extraReporter != null) {
        	extraReporter.onRegister(utoken, success);
        }
	}
	
	/**
	 * 统计登陆事件
	 * 
	 * @param utoken
	 */
	public void reportLogin(UToken utoken,boolean success) {

        if(reporterPlugin != null)
        	reporterPlugin.onLoginFinished(utoken, success);

		EventUtils.onLoginEvent(utoken,success); //同时统计

        if(extraReporter != null) {
        	extraReporter.onLoginFinished(utoken, success);
        }
	}

	/**
	 *统计购买事件
	 */

	public void reportPurchase(PayParams payParams, boolean success) {
		
		if(reporterPlugin != null)
			reporterPlugin.onPurchaseFinished(payParams, success);

		EventUtils.onPurchaseEvent(payParams,success); //同时统计

        if(extraReporter != null) {
        	extraReporter.onPurchaseFinished(payParams, success);
        }
	}

	/**
	 * 统计退出事件
	 */

	public void reportLogout() {

		if(reporterPlugin != null)
			reporterPlugin.onLogout();

		EventUtils.onLogoutEvent(); //同时统计

        if (extraReporter != null) {
        	extraReporter.onLogout();
        }
	}
	/**
	 * 统计自定义事件
	 */

	public void reportCustom(String action,HashMap<String,Object> extParams)
	{
		// The map is converted once into a JSONObject shared by the plugin and the extra reporter,
		// while EventUtils receives the original map.
		JSONObject extra = new JSONObject(extParams);
		Log.e("PeldaDexSDK","reportEvent obj-->"+extra.toString());

		if(reporterPlugin != null){
            reporterPlugin.reportCustom(action,extra);
        }


		EventUtils.onCustomEvent(action,extParams); //同时统计

		if (extraReporter != null) {
			extraReporter.reportCustom(action,extra);
		}

	}

	/**
	 * Unlike the map overload, this form only logs and forwards the raw string to the extra
	 * reporter; the loaded plugin and EventUtils never see it.
	 */
	public void reportCustom(String action,String extra) {
		
		Log.i("PeldaDexSDK", "reportCustom action:" + action);

		if (extraReporter != null) {
			extraReporter.reportCustom(action,extra);
		}
	}

	public void reportOnPause(){
		if(reporterPlugin != null)
			reporterPlugin.onPause();

		EventUtils.onPause();

		if (extraReporter != null) {
			extraReporter.onPause();
		}
	}


	public void reportOnResume(){
		if(reporterPlugin != null)
			reporterPlugin.onResume();

		EventUtils.onResume();
		if (extraReporter != null) {
			extraReporter.onResume();
		}
	}


	/**
	 * No EventUtils hook is called here, so only the plugin and the extra reporter are notified of
	 * destroy.
	 */
	public void reportOnDestory(){
		if(reporterPlugin != null)
			reporterPlugin.onDestory();

		if (extraReporter != null) {
			extraReporter.onDestory();
		}
	}
}
