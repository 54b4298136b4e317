/*
 * Process-wide singleton that routes phone-number login: init picks an IPluginMobile
 * implementation from the config's oauth channel and wraps it through IPluginMobileFactory, and
 * login hands the work to that proxy. Presenters report outcomes back through the onMobileAuth
 * methods, which track analytics and forward to the caller's OnLoginCallback. Presenters send
 * network needs through the onRequest methods, which relay to the host's RequestHelperCallback.
 * init must run before login and registerHelper before any request; otherwise login reports
 * failure and requests are only logged and dropped.
 */
package com.peldadex.sdk.module.login.manager;

import android.content.Context;
import android.util.Log;

import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.impl.IPluginMobile;
import com.peldadex.sdk.module.login.impl.IPluginMobileFactory;
import com.peldadex.sdk.module.login.impl.MPVerifyMobile;
import com.peldadex.sdk.module.login.impl.NEOauthMobile;
import com.peldadex.sdk.module.login.impl.SYOauthMobile;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MobileAgent {

	public static final int LOGIN_MOBILE = 23;

	/**
	 * Lazy-holder idiom: the JVM builds the instance on the first getInstance call, with class
	 * initialization making it thread safe.
	 */
	private static class Holder {
		private static final MobileAgent mInstance = new MobileAgent();
	}
	/**
	 * Set by each login and read by the fallback in onMobileAuthFailed; a weak reference so the
	 * agent does not keep the context alive.
	 */
	private WeakReference<Context> weakContext;
	public static MobileAgent getInstance() {
		return Holder.mInstance;
	}

	private IPluginMobile mProxy;

	private SetupConfig mConfig;

	private RequestHelperCallback mHelperCallback;

	private MobileAgent() {
		Log.d("MiGameSDK", "MobileAgent constructor called...");
	}

	public void init(Context ctx, SetupConfig config) {
		if (ctx == null || config == null) {
			throw new IllegalArgumentException("please call init method with nonull params!!!");
		}

		// neteasyAuth and shanyanAuth get their own implementations; any other channel uses the
		// verification-code implementation.
		if (config.getOauthChannel() == LoginType.neteasyAuth) {
			IPluginMobileFactory proxy = new IPluginMobileFactory(new NEOauthMobile());
			mProxy = (IPluginMobile) proxy.getInstanceProxy();
		} else if (config.getOauthChannel() == LoginType.shanyanAuth) {
			IPluginMobileFactory proxy = new IPluginMobileFactory(new SYOauthMobile());
			mProxy = (IPluginMobile) proxy.getInstanceProxy();
		} else {
			IPluginMobileFactory proxy = new IPluginMobileFactory(new MPVerifyMobile());
			mProxy = (IPluginMobile) proxy.getInstanceProxy();
		}

		// Each init replaces mProxy and mConfig, so calling init again switches the channel.
		this.mConfig = config;

		mProxy.init(ctx, config);
	}

	private OnLoginCallback mCallback;

	public void login(Context ctx, OnLoginCallback callback) {

		weakContext = new WeakReference<>(ctx);

		this.mCallback = callback;

		// Without a prior init, this reports failure with login type -1 and a proxy-error message
		// instead of throwing.
		if (mProxy == null || mConfig == null){
			mCallback.onLoginFailed(-1, "代理出错,请重启游戏再试试吧", "");
			return;
		}

		// Exceptions from the proxy's login are printed and not passed to the callback.
		try {
			mProxy.login(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void quit(Context ctx) {
		if(mProxy != null){
			mProxy.quit(ctx);
		}
	}

	public void registerHelper(RequestHelperCallback callback){
		this.mHelperCallback = callback;
	}

	public void unregisterHelper(){
		this.mHelperCallback = null;
	}

	/*************************** 一键登陆客户端回调 ***************************/

	public void onMobileAuthSuccess(int loginType, JSONObject oauth, String rawData) {
		Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthSuccess >>> " + loginType);

		// Tracks a success event tagged with LOGIN_MOBILE and the actual channel before notifying
		// the caller.
		Analytics.track(BeanFactory.createLogin("165.63.7.1.7845", AConstants.S_SUCCESS, "", LOGIN_MOBILE, loginType));

		if(mCallback != null){
			mCallback.onLoginSuccess(loginType, oauth, rawData);
		}
	}

	public void onMobileAuthFailed(int loginType, String msg, String extra) {
		Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthFailed >>> " + loginType);

		// Fall back to verification-code login unless that one already failed
		if(loginType != LoginType.verifyCode) {
			// A fresh verification-code proxy is built for the fallback; it is not stored in
			// mProxy, and mCallback is not told about the failure here.
			IPluginMobile mobile = (IPluginMobile) new IPluginMobileFactory(new MPVerifyMobile()).getInstanceProxy();
			mobile.login(weakContext.get());
		}
	}

	public void onMobileAuthCancel(int loginType, String msg) {
		Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthCancel >>> " + loginType);

		// Tracks a cancel event, then forwards the cancel to the caller's callback when one is
		// set.
		Analytics.track(BeanFactory.createLogin("165.63.7.1.7845", AConstants.S_CANCEL, "", LOGIN_MOBILE, loginType));

		if(mCallback != null){
			mCallback.onLoginCancel(loginType, msg);
		}
	}

	/*************************** 一键登陆客户端请求 ***************************/

	public void onRequestBrowseWeb(String protocolUrl, int loginType){
		Log.e("MiGameSDK", "LoginModule sendBrowseWebRequest");
		// Requests need registerHelper first; otherwise they are logged and dropped, and no
		// listener ever fires.
		if(mHelperCallback == null) {
			Log.e("MiGameSDK", "please call registerRequestHelper before quick login");
			return;
		}
		// Browse requests pass no params and no listener, so no result returns to the presenter.
		mHelperCallback.requestBrowseWeb(protocolUrl, null, loginType);
	}

	public void onRequestVerifyCode(String phone, String areaCode, OnRequestListener listener){
		Log.e("MiGameSDK", "LoginModule sendVerifyCodeRequest");
		if(mHelperCallback == null) {
			Log.e("MiGameSDK", "please call registerRequestHelper before quick login");
			return;
		}
		mHelperCallback.requestVerifyCode(phone, areaCode, listener);
	}

	public void onRequestCheckPhone(String phone, String code, OnRequestListener listener){
		Log.e("MiGameSDK", "LoginModule sendVerifyCodeRequest");
		if(mHelperCallback == null) {
			Log.e("MiGameSDK", "please call registerRequestHelper before quick login");
			return;
		}
		mHelperCallback.requestCheckPhone(phone, code, listener);
	}
}
