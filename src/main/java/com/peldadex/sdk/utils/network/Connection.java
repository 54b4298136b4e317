/*
 * Builds and runs one blocking HTTP request through the shared OkHttp client and reports the
 * outcome as a RequestResult with a status and body text. Callers first set parameters, method,
 * headers and content type. They then call execute, which picks GET or POST from isGet, or
 * executeRequest, which takes any MethodType with custom headers. The same instance keeps
 * mTryCount, mCall, mResponseCode and the rewritten mUrlString across retries. A non-200 answer
 * and a thrown error both become IO_ERROR, the status that triggers a retry.
 */
package com.peldadex.sdk.utils.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexSDK;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;

public class Connection {
	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CONTENT_TYPE_URLENCODE = "application/x-www-form-urlencoded";
	/**
	 * Bounds the retries. mTryCount goes 0, 1, 2, 3, so one execute starting from 0 makes at most
	 * four requests: the first one and three retries.
	 */
	private static final int MAX_TRY_COUNT = 3;
	private static final String TAG = "PeldaDexSDK";
	private URL mUrl;
	/**
	 * Counts the retries used so far and is shared by execute and executeRequest. Nothing in this
	 * class resets it, so a later call on the same instance gets only the retries that remain.
	 */
	private int mTryCount;
	private boolean isEnableRetry;
	/**
	 * Holds the call of the latest attempt. cancelRequest cancels it from another thread, and
	 * doGet also cancels it in its finally block.
	 */
	private Call mCall;

	// for executeRequest
	private MethodType httpMethod;
	/**
	 * Read only by executeRequest. When it is null, no extra headers are set.
	 */
	private HashMap<String, String> httpHeaders;
	private ContentType mContentType;

	/**
	 * HTTP status of the last response that arrived. It keeps its previous value, 0 before any
	 * response, when an attempt throws before a response.
	 */
	private int mResponseCode;

	/** HTTP请求URL */
	protected String mUrlString;
	/** HTTP请求参数 */
	private ConcurrentMap<String, String> mParamters = new ConcurrentHashMap<String, String>();
	/** HTTP GET请求 */
	private boolean isGet = true;

	/**
	 * Rejects a null or empty URL at once. Until the setters are called, the request is a GET with
	 * a URL-encoded body type and retry off.
	 */
	public Connection(String url) {
		if (TextUtils.isEmpty(url))
			throw new RuntimeException("Connection request url is null");
		this.isEnableRetry = false;
		this.mCall = null;
		this.needHandlerUrl = false;
		this.mContentType = ContentType.URLENCODED;
		this.mUrlString = url;
	}

	public void setEnableRetry(boolean isEnableRetry) {
		this.isEnableRetry = isEnableRetry;
	}

	/**
	 * 添加请求参数,仅支持GET方式
	 */
	public void addParamter(String key, String value) {
		// Drops empty keys and values silently. A repeated key replaces the earlier value, and
		// needHandlerUrl is set so the next GET appends the query.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		mParamters.put(key, value);
		needHandlerUrl = true;
	}

	public void addParamterMap(HashMap<String, String> params) {
		if (params == null || params.size() == 0) {
			return;
		}
		Set<String> keys = params.keySet();
		for (String key : keys) {
			// Entries with empty values are skipped. A null key is not checked, and
			// ConcurrentHashMap.put throws NullPointerException for it.
			if (!TextUtils.isEmpty(params.get(key))) {
				mParamters.put(key, params.get(key));
				needHandlerUrl = true;
			}
		}
	}

	/**
	 * 请求方式，true为GET，false为POST
	 */
	public void setMethod(boolean isGet) {
		// Read by execute and handlerUrl. executeRequest takes its verb from httpMethod instead,
		// but handlerUrl still appends the query only while isGet is true.
		this.isGet = isGet;
	}

	/**
	 * Must be set before executeRequest, because doRequest calls method.name(). A null method
	 * throws inside its try and ends as IO_ERROR.
	 */
	public void setHttpMethod(MethodType httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setHttpHeaders(HashMap<String, String> headers) {
		this.httpHeaders = headers;
	}

	/**
	 * In doPost, anything other than JSON is sent as form-urlencoded. In doRequest, DEFAULT goes
	 * through convertContentType to an empty media type string.
	 */
	public void setContentType(ContentType type) {
		this.mContentType = type;
	}

	public RequestResult execute() {
		return execute(null);
	}

	/**
	 * Makes the execute blocked in another thread fail, and it comes back as IO_ERROR. With retry
	 * on, that failure can start another attempt with a new call.
	 */
	public void cancelRequest() {
		if (mCall != null) {
			mCall.cancel();
		}
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * Without network it returns IO_ERROR at once, and the early return skips the retry logic.
	 * Otherwise it makes one attempt via doGet or doPost and recurses with the same params while
	 * the status is IO_ERROR and retries remain.
	 */
	public RequestResult execute(String params) {
		Context context = PeldaDexSDK.getInstance().getApplication().getApplicationContext();
		if (!SDKTools.isNetworkAvailable(context)) {
			RequestResult result = new RequestResult();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
			return result;
		}
		RequestResult result = null;
		if (isGet) {
			result = doGet();
		} else {
			result = doPost(params);
		}
		if (result != null && result.getStatus() != NetworkSuccessStatus.IO_ERROR) {
			return result;
		}
		if (!isEnableRetry) {
			return result;
		}
		// Example: with retry on and a server that keeps answering 500, mTryCount becomes 1, 2 and
		// 3, and the result of the fourth failed attempt is returned.
		if (mTryCount >= MAX_TRY_COUNT) {
			return result;
		}
		mTryCount++;
		return execute(params);
	}

	/**
	 * Blocks the calling thread for the whole exchange, so Android does not allow it on the main
	 * thread. A 200 yields the body text and OK. Any other code or exception yields IO_ERROR, and
	 * mContent is not set.
	 */
	private RequestResult doGet() {
		RequestResult result = new RequestResult();
		// needHandlerUrl is set by addParamter and cleared once the parameters are in mUrlString,
		// so a retry does not append them again.
		if (needHandlerUrl) {
			handlerUrl();
		}
		Response response = null;
		try {
			// A malformed mUrlString makes new URL throw MalformedURLException, which the
			// Throwable catch turns into IO_ERROR.
			mUrl = new URL(mUrlString);
			Log.d(TAG, "Connection Url=" + mUrlString);
			mCall = OkHttpClientManager.getOkHttpClient().newCall(new Request.Builder().url(mUrl).method("GET", null).build());
			long beginTime = System.currentTimeMillis();
			response = mCall.execute();
			long endTime = System.currentTimeMillis();
			Log.d(TAG, "Request Time Get:" + (endTime - beginTime));
			mResponseCode = response.code();
			// Only 200 counts as success. A 201 or 204 is reported as IO_ERROR as well and, with
			// retry on, is repeated.
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				result.mContent = response.body().string();
				Log.e(TAG, "Content=" + result.mContent);
				result.mStatus = NetworkSuccessStatus.OK;
			} else {
				// The error body is read only for the log and is not stored in the result.
				String errMsg = response.body().string();
				Log.e(TAG, "Connection errMsg=" + errMsg);
				result.mStatus = NetworkSuccessStatus.IO_ERROR;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
		} catch (Throwable e) {
			e.printStackTrace();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
		} finally {
			// Closing the response frees its connection. Errors while closing are swallowed so
			// they cannot change the status already set.
			try {
				if (response != null) {
					response.close();
				}
				if (mCall != null) {
					mCall.cancel();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sends params as the body, with the media type chosen from mContentType. The URL is not
	 * extended: execute reaches this only when isGet is false, and handlerUrl returns early in
	 * that case.
	 */
	private RequestResult doPost(String params) {
		RequestResult result = new RequestResult();
		handlerUrl();
		MediaType type = MediaType.parse(mContentType == ContentType.JSON ? CONTENT_TYPE_JSON : CONTENT_TYPE_URLENCODE);
		Response response = null;
		try {
			URL url = new URL(mUrlString);
			final OkHttpClient client = OkHttpClientManager.getOkHttpClient();
			RequestBody body = RequestBody.create(type, params);
			final Request request = new Request.Builder().url(url).post(body).build();
			mCall = client.newCall(request);
			Log.d(TAG, "Connection Url=" + mUrlString);
			long beginTime = System.currentTimeMillis();
			response = mCall.execute();
			long endTime = System.currentTimeMillis();
			Log.d(TAG, "Request Time Post:" + (endTime - beginTime));
			mResponseCode = response.code();
			Log.e(TAG, "Connection POST Response Code=" + mResponseCode);
			// A non-200 code returns without reading the body. The finally block still closes the
			// response.
			if (mResponseCode != HttpURLConnection.HTTP_OK) {
				result.mStatus = NetworkSuccessStatus.IO_ERROR;
				return result;
			}
			String content = response.body().string();
			result.mStatus = NetworkSuccessStatus.OK;
			result.mContent = content;
			Log.e(TAG, "Connection POST url=" + mUrlString);
			Log.e(TAG, "Connection POST params length=" + params.length());
			Log.e(TAG, "Connection POST result=" + content);
			return result;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
		} finally {
			try {
				if (response != null) {
					response.close();
					Log.e(TAG, "POST close");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same retry scheme as execute, but the retry switch is passed per call. The limit is the same
	 * MAX_TRY_COUNT, and it shares mTryCount with execute.
	 */
	public RequestResult executeRequest(String params, boolean retryOnError) {
		Context context = PeldaDexSDK.getInstance().getApplication();
		if (!SDKTools.isNetworkAvailable(context)) {
			RequestResult result = new RequestResult();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
			return result;
		}
		RequestResult result = null;
		result = doRequest(this.httpHeaders, this.httpMethod, this.mContentType, params);
		if (result.getStatus() == NetworkSuccessStatus.IO_ERROR) {
			if (!retryOnError) {
				return result;
			}
			// Example: if an earlier execute used two retries, mTryCount is already 2 and only one
			// more attempt is made here.
			if (this.mTryCount >= MAX_TRY_COUNT) {
				return result;
			}
			this.mTryCount += 1;
			return executeRequest(params, retryOnError);
		}
		return result;
	}

	/**
	 * Attaches a body only when OkHttp's HttpMethod says the verb requires one and params is not
	 * null, so GET and DELETE are sent without a body. A POST or PUT with null params makes
	 * builder.method throw, which the catch turns into IO_ERROR.
	 */
	private RequestResult doRequest(HashMap<String, String> headers, MethodType method, ContentType type, String params) {
		RequestResult result = new RequestResult();
		if (needHandlerUrl) {
			handlerUrl();
		}
		Response response = null;
		try {
			MediaType mediaType = convertContentType(type);
			URL url = new URL(mUrlString);
			final OkHttpClient client = OkHttpClientManager.getOkHttpClient();
			RequestBody body;
			if (HttpMethod.requiresRequestBody(method.name()) && params != null) {
				body = RequestBody.create(mediaType, params);
			} else {
				body = null;
			}
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.method(method.name(), body);
			if (headers != null) {
				// Headers.of replaces all headers on the builder. A null name or value in the map
				// makes it throw, which ends as IO_ERROR.
				builder.headers(Headers.of(headers));
			}
			final Request request = builder.build();
			mCall = client.newCall(request);
			response = mCall.execute();
			mResponseCode = response.code();
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				String resultString = response.body().string();
				result.mStatus = NetworkSuccessStatus.OK;
				result.mContent = resultString;
			} else {
				result.mStatus = NetworkSuccessStatus.IO_ERROR;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result.mStatus = NetworkSuccessStatus.IO_ERROR;
			return result;
		} finally {
			try {
				if (response != null) {
					response.close();
					Log.e(TAG, "POST close");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * JSON and URLENCODED map to their media types. DEFAULT falls through to an empty string, for
	 * which MediaType.parse returns null, so the body is sent without a Content-Type.
	 */
	private static MediaType convertContentType(ContentType contentType) {
		return MediaType.parse(contentType == ContentType.JSON ? CONTENT_TYPE_JSON : contentType == ContentType.URLENCODED ? CONTENT_TYPE_URLENCODE : "");
	}

	/**
	 * True while mParamters holds entries that are not yet in mUrlString. The add methods set it,
	 * and only a successful handlerUrl run clears it.
	 */
	private boolean needHandlerUrl = false;

	/**
	 * Appends each parameter as key=value to mUrlString, using "?" or "&" depending on whether a
	 * query already exists, and then removes the trailing "&". Values are URL-encoded.
	 * mUrlString itself is overwritten, so calling this twice appends the parameters twice;
	 * needHandlerUrl is cleared to prevent that.
	 */
	private void handlerUrl() {
		// With no parameters or a non-GET request, the URL stays as it is and needHandlerUrl stays
		// set.
		if (mParamters == null || mParamters.size() == 0) {
			return;
		}
		if (!isGet) {
			return;
		}
		Set<String> keys = mParamters.keySet();
		try {
			String query = new URL(mUrlString).getQuery();
			StringBuilder tempUrlString = new StringBuilder(mUrlString);
			if (TextUtils.isEmpty(query)) {
				tempUrlString.append("?");
			} else {
				tempUrlString.append("&");
			}
			// Keys are appended as given and only values are encoded. The order follows
			// ConcurrentHashMap iteration, not insertion.
			for (String key : keys) {
				tempUrlString.append(key);
				tempUrlString.append("=");
				tempUrlString.append(URLEncoder.encode(mParamters.get(key), "UTF-8"));
				tempUrlString.append("&");
			}
			tempUrlString.deleteCharAt(tempUrlString.length() - 1);
			mUrlString = tempUrlString.toString();
			needHandlerUrl = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there are no parameters. Otherwise each value is URL-encoded as UTF-8, so
	 * {"q": "a b"} becomes {"q":"a+b"}, and empty values are skipped.
	 */
	public JSONObject paramsToJson() {
		if (mParamters == null || mParamters.size() == 0) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		Set<Map.Entry<String, String>> entrys = mParamters.entrySet();
		for (Map.Entry<String, String> entry : entrys) {
			if (TextUtils.isEmpty(entry.getValue())) {
				continue;
			}
			try {
				jsonObject.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (Exception e) {
				Log.w(TAG, "", e);
			}
		}
		return jsonObject;
	}

	/**
	 * Joins key=value pairs with "&", sorting the keys with the default-locale Collator so the
	 * same map always gives the same string. Example: {b: "2", a: "1 1"} gives "a=1+1&b=2". An
	 * encoding failure keeps "key=" with an empty value.
	 */
	public String paramsToString() {
		if (mParamters == null || mParamters.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		Set<String> sets = mParamters.keySet();
		ArrayList<String> keys = new ArrayList<String>(sets);
		Collections.sort(keys, Collator.getInstance());
		for (String key : keys) {
			builder.append(key);
			builder.append("=");
			try {
				builder.append(URLEncoder.encode(mParamters.get(key), "UTF-8"));
			} catch (Exception e) {
				builder.append("");
			}
			builder.append("&");
		}
		int length = builder.length();
		if (length > 1) {
			builder.deleteCharAt(length - 1);
			return builder.toString();
		} else {
			return "";
		}
	}
}
