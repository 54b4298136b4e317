/*
 * Holds one lazily built OkHttpClient that every Connection uses. It has a 10 second connect
 * timeout, an 8 second read timeout, a shared event listener factory and a logging interceptor.
 * Below Lollipop the client also gets an SSLSocketFactoryCompat paired with checkingTrustManager.
 * That manager checks each server certificate's dates and then the chain against the system trust
 * store. Newer devices keep OkHttp's default TLS setup.
 */
package com.peldadex.sdk.utils.network;

import android.os.Build;
import android.util.Log;

import com.ellelor.apimonitor.okhttp.ApiMonitorEventListenerFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientManager {
	/**
	 * Built on first use by getOkHttpClient and never replaced.
	 */
	private static OkHttpClient mInstance;
	private static final int CONN_TIME_OUT = 10;
	private static final int READ_TIME_OUT = 8;

	private static ApiMonitorEventListenerFactory apiMonitorEventListenerFactory = new ApiMonitorEventListenerFactory(null, null);

	/**
	 * Only checkServerTrusted performs checks; the two other methods do nothing beyond returning.
	 */
	private static X509TrustManager checkingTrustManager = new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
			Log.i("PeldaDexSDK", "checkServerTrusted start");
			// A null or empty chain throws IllegalArgumentException rather than
			// CertificateException.
			if (x509Certificates == null) {
				throw new IllegalArgumentException("Check Server x509Certificates is null");
			} else if (x509Certificates.length > 0) {
				for (X509Certificate cert : x509Certificates) {
					try {
						// checkValidity throws for a certificate outside its notBefore to notAfter
						// range. Any such failure is rethrown as CertificateException, which stops
						// the handshake.
						cert.checkValidity();
					} catch (Exception e) {
						e.printStackTrace();
						throw new CertificateException("Certificate not valid or trusted.");//证书不合法
					}
				}
				// a valid date range proves nothing about the issuer; check the chain against the system roots
				getSystemTrustManager().checkServerTrusted(x509Certificates, authType);
				Log.i("PeldaDexSDK", "checkServerTrusted end");
			} else {
				throw new IllegalArgumentException("Check Server x509Certificates is empty");
			}
		}
	};

	/**
	 * Initialising the factory with a null KeyStore loads the platform's default trusted roots,
	 * and the first X509TrustManager offered is used. A new factory is built on every server
	 * check, and any setup failure becomes a CertificateException so the handshake fails.
	 */
	private static X509TrustManager getSystemTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No system X509TrustManager");
	}

	/**
	 * Double-checked lazy creation: the lock is taken only while mInstance is null. The second
	 * check keeps two threads that both saw null from building two clients.
	 */
	public static OkHttpClient getOkHttpClient() {
		if (mInstance == null) {
			synchronized (OkHttpClientManager.class) {
				if (mInstance == null) {
					mInstance = createOkHttpClient();
				}
			}
		}
		return mInstance;
	}

	private static OkHttpClient createOkHttpClient() {
		HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				try {
					Log.i("PeldaDexSDK", message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("PeldaDexSDK", message);
				}
			}
		});
		// BASIC level logs the request line and the response status only; the bodies carry the
		// token and are left out.
		logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		//移动SDK性能监控
		builder.eventListenerFactory(apiMonitorEventListenerFactory);

		builder.connectTimeout(CONN_TIME_OUT, TimeUnit.SECONDS);
		builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
		// Below API 21 a compat socket factory is installed. On newer versions OkHttp's default
		// socket factory and trust manager apply.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			SSLSocketFactoryCompat sslSocketFactory = new SSLSocketFactoryCompat(checkingTrustManager);
			builder.sslSocketFactory(sslSocketFactory, checkingTrustManager);
		}
		builder.addInterceptor(logInterceptor);
		return builder.build();
	}
}
