/*
 * Sends a JSON POST through one shared OkHttp client and turns the outcome into a RequestResult
 * plus a listener callback on the main thread. For URLs that UrlPath marks as V3, execute has the
 * subclass build the body with createV3RequestParams and decode the reply with parseV3Response.
 * For other URLs, execute refreshes the token and sign in the request itself and can RSA-encrypt
 * it through generateBodyParam. Both routes end in the private doPost(String), which maps HTTP
 * 200, other codes, timeouts and other exceptions to NetworkSuccessStatus values. execute then
 * reads code, desc and data from the body: code 1 means success, and code 2003 on a token-verified
 * URL hands control to refreshToken2Token. setUrlString must be called before execute, because
 * execute reads mUrlString to pick the route and the token rules.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ellelor.apimonitor.okhttp.ApiMonitorEventListenerFactory;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.RSAHelper;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

abstract class Connection {
    /**
     * Bound to the main looper and shared by every instance, so listener callbacks run on the main
     * thread whichever thread calls execute.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private HttpListener mListener;
    protected String mUrlString;
    protected JSONObject mRequestData;
    /**
     * Recomputed from the URL on every execute; it chooses both the body format and how the
     * response data field is decoded.
     */
    protected boolean isV3Request = false;
    private int mTryCount;
    /**
     * Set per execute from the URL; only when true does a response code of 2003 lead to
     * refreshToken2Token.
     */
    private boolean needVerifyToken = false;

    /**
     * Both timeouts are applied in seconds in createOkHttpClient; when either expires, the
     * SocketTimeoutException becomes IO_ERROR, which execute reports as 404.
     */
    private static final int CONN_TIME_OUT = 10;//default 10 seconds
    private static final int READ_TIME_OUT = 8;//default 8 seconds
    private static final int MAX_TRY_COUNT = 3;//default 3 times

    //okhttp
    private static OkHttpClient mOkHttpClient;

    //添加okhttp 接口监控
    private ApiMonitorEventListenerFactory apiMonitorEventListenerFactory = new ApiMonitorEventListenerFactory(null, null);

    /**
     * Used only below API 21. It rejects the chain if any certificate is outside its validity
     * period, and otherwise passes the chain on to the platform's default X509 trust manager.
     */
    private static X509TrustManager trustAllCert = new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String authType) throws java.security.cert.CertificateException {
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String authType) throws java.security.cert.CertificateException {
            Log.i("MiGameSDK", "checkServerTrusted start");
            // A null or empty chain is rejected before any per-certificate check runs.
            if (x509Certificates == null) {
                throw new IllegalArgumentException("Check Server x509Certificates is null");
            }
            if (x509Certificates.length <= 0) {
                throw new IllegalArgumentException("Check Server x509Certificates is empty");
            }

            for (X509Certificate certificate : x509Certificates) {
                try {
                    // checkValidity compares only against the current time; the original cause is
                    // printed and then replaced by a generic CertificateException.
                    certificate.checkValidity();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new java.security.cert.CertificateException("Certificate not valid or trusted.");
                }
            }
            //证书链还需通过系统信任库校验
            X509TrustManager systemTrustManager = getSystemTrustManager();
            // If no platform manager can be obtained, the chain is rejected rather than accepted.
            if (systemTrustManager == null) {
                throw new java.security.cert.CertificateException("Certificate not valid or trusted.");
            }
            systemTrustManager.checkServerTrusted(x509Certificates, authType);
            Log.i("MiGameSDK", "checkServerTrusted end");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Initialising with a null KeyStore loads the platform's default CA store. The method returns
     * the first X509TrustManager found, or null if there is none or the factory fails, and it
     * builds a new factory on every call.
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置请求url
     */
    public void setUrlString(String urlString) {
        mUrlString = urlString;
    }

    /**
     * 设置回调监听
     */
    public void setListener(HttpListener listener) {
        mListener = listener;
    }

    /**
     * 执行网络请求
     *
     * @param requestData   请求包
     * @param needEncrypted 是否需要加密
     */
    public RequestResult execute(JSONObject requestData, boolean needEncrypted) {
        // Kept on the instance so that refreshToken2Token can resend the same request after a
        // token refresh.
        mRequestData = requestData;
        isV3Request = UrlPath.isV3RequestUrl(mUrlString);
        needVerifyToken = UrlPath.needVerifyToken(mUrlString);

        RequestResult requestResult = null;

        if (isV3Request) {
            String contentV3 = createV3RequestParams(mRequestData);
            // An empty body means the subclass failed, whether it returned null or an empty
            // string; no network call is made, and both the listener and the returned result get
            // code 2009.
            if (TextUtils.isEmpty(contentV3)) {
                setResult(2009, null, "");
                return setResult(new RequestResult(), 2009, null, "");
            }
            requestResult = doPost(contentV3);
        } else {
            try {
                // The token is replaced only when the request already carries one and a MiToken
                // exists; the sign is then recomputed because the token changed. A failure here is
                // only logged, and the request is sent as it stands.
                if (mRequestData.has("token") && MiToken.getInstance() != null) {
                    //构造新的token
                    mRequestData.remove("token");
                    mRequestData.put("token", MiToken.getInstance().getServerToken());
                    //重新计算sign字段
                    if (mRequestData.has("sign")) {
                        SignUtils.encStr(mRequestData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // needEncrypted matters only on this route; V3 bodies are encrypted by
            // createV3RequestParams.
            requestResult = doPost(mRequestData, needEncrypted);
        }

        //请求时，整体网络请求结果
        if (requestResult == null || requestResult.getStatus() == NetworkSuccessStatus.IO_ERROR) {
            //请求超时
            setResult(404, null, "网络开小差啦");
            requestResult = setResult(requestResult, 404, null, "网络开小差啦");
        } else if (requestResult != null && requestResult.getStatus() == NetworkSuccessStatus.OK) {
            //正常网络请求逻辑
            try {
                // The body must be JSON with an int code and a string desc; a missing key throws,
                // and the catch below turns that into 999.
                JSONObject jo = new JSONObject(requestResult.getContent());
                int code = jo.getInt("code");
                String desc = jo.getString("desc");
                JSONObject jdata = null;
                if (code == 1) {
                    String data = jo.getString("data");
                    // A data value that is the text "null" or is empty still counts as success,
                    // with a null jdata.
                    if ("null".equals(data) || TextUtils.isEmpty(data)) {
                        Log.e("MiGameSDK", "" + mUrlString + "\n***【Post Success】***" + jo.toString());
                    } else {
                        // Non-V3 data is RSA-decrypted with the client private key, while V3 data
                        // is decrypted by the subclass.
                        if (!isV3Request) {
                            String decodedData = RSAHelper.decryptByPrivateKey(data, MiGameSdk.getInstance().getClientPrivateKey());
                            jdata = new JSONObject(decodedData);
                            LogUtil.printJson(mUrlString, jdata.toString());
                        } else {
                            String decodedData = parseV3Response(data);
                            jdata = new JSONObject(decodedData);
                            LogUtil.printJson(mUrlString, jdata.toString());
                        }
                    }
                    setResult(code, jdata, desc);
                    // The listener receives desc, but the returned result gets a null errorMsg on
                    // success.
                    requestResult = setResult(requestResult, code, jdata, null);
                } else {
                    Log.e("MiGameSDK", "" + mUrlString + "\n***【Post Success but wrong】***" + requestResult.getContent());
                    // refreshToken2Token notifies the listener itself, so this branch makes no
                    // setResult call. A non-null result is the resent request's result; a null one
                    // leaves code 2003 and desc in place.
                    if (code == 2003 && needVerifyToken) {
                        RequestResult retried = refreshToken2Token();
                        requestResult = retried != null ? retried : setResult(requestResult, code, null, desc);
                    } else {
                        setResult(code, null, desc);
                        requestResult = setResult(requestResult, code, null, desc);
                    }
                }
            } catch (Exception e) {
                // Any parse or decryption failure ends here, including a null string from
                // parseV3Response.
                e.printStackTrace();
                Log.e("MiGameSDK", "" + mUrlString + "\n***【Post Success but wrong】***" + requestResult.getContent());
                setResult(999, null, "json decode error");
                requestResult = setResult(requestResult, 999, null, "json decode error");
            }
        } else if (requestResult != null && requestResult.getStatus() == NetworkSuccessStatus.NOT_OK) {
            setResult(404, null, "网络开小差啦");
            requestResult = setResult(requestResult, 404, null, "网络开小差啦");
        } else {
            setResult(404, null, "");
            requestResult = setResult(requestResult, 404, null, "");
        }
        return requestResult;
    }

    /**
     * 普通服务，post请求
     */
    public RequestResult doPost(JSONObject requestData, boolean encrypted) {
        // Null data becomes an empty string, which the private doPost reports as NOT_OK; an
        // exception during encryption also yields NOT_OK.
        RequestResult requestResult = new RequestResult();
        try {
            String json = "";
            if (requestData != null) {
                json = requestData.toString();
            }
            String content = json;
            if (encrypted) {
                //encrypt with server public key
                content = generateBodyParam(content);
            }
            return doPost(content);
        } catch (Exception e) {
            e.printStackTrace();
            requestResult.mStatus = NetworkSuccessStatus.NOT_OK;
            return requestResult;
        }
    }

    /**
     * 执行post请求
     */
    private RequestResult doPost(String content) {
        // An empty body returns NOT_OK and a null URL returns URL_NONE, both without a network
        // call; a malformed URL throws and becomes NO_ANYMORE.
        RequestResult requestResult = new RequestResult();
        if (TextUtils.isEmpty(content)) {
            requestResult.mStatus = NetworkSuccessStatus.NOT_OK;
            return requestResult;
        }
        Response response = null;
        try {
            if (mUrlString == null) {
                requestResult.mStatus = NetworkSuccessStatus.URL_NONE;
                return requestResult;
            }

            URL url = new URL(mUrlString);
            //设置请求媒体类型
            MediaType jsonType = MediaType.parse("application/json");
            //创建okhttp
            OkHttpClient okHttpClient = createOkHttpClient();
            //创建请求body
            RequestBody body = RequestBody.create(jsonType, content);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            long startTime = System.currentTimeMillis();
            // A synchronous call that blocks the calling thread, so execute must run off the main
            // thread; the logged interval includes the work of every interceptor.
            response = okHttpClient.newCall(request).execute();
            long endTime = System.currentTimeMillis();
            long interval = endTime - startTime;
            Log.d("MiGameSDK", "Request Time Post:" + interval);

            // Only exactly 200 counts as OK, so other 2xx codes become NOT_OK; the body is read in
            // both cases.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                requestResult.mStatus = NetworkSuccessStatus.OK;
            } else {
                Log.e("MiGameSDK", "" + mUrlString + "\n***【Post failed】***");
                Log.e("MiGameSDK", response.code() + "");
                requestResult.mStatus = NetworkSuccessStatus.NOT_OK;
            }
            requestResult.mContent = response.body().string();
        } catch (SocketTimeoutException e) {
            requestResult.mStatus = NetworkSuccessStatus.IO_ERROR;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiGameSDK", "" + mUrlString + "\n***【Exception error】***");
            requestResult.mStatus = NetworkSuccessStatus.NO_ANYMORE;
        } finally {
            // Closing in finally releases the connection whether the body was read or an exception
            // was thrown.
            if (response != null) {
                try {
                    response.close();
                    Log.e("TAG", "POST close");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return requestResult;
    }


    /**
     * The listener is read when the runnable runs, so a null listener skips the callback silently.
     * Code 1 calls onSuccess and any other code calls onFailed, which receives the message but no
     * JSON.
     */
    protected void setResult(final int errCode, final JSONObject responseJson, final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null)
                    return;
                if (errCode == 1) {
                    mListener.onSuccess(errCode, responseJson, errMsg);
                } else {
                    mListener.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Mutates and returns the same object, so result must be non-null.
     */
    private RequestResult setResult(RequestResult result, int code, JSONObject responseJson, String errMsg) {
        result.mApiCode = code;
        result.mResponseJson = responseJson;
        result.errorMsg = errMsg;
        return result;
    }

    /**
     * Must return the full request body, or null or an empty string on failure, which execute
     * reports as 2009.
     */
    public abstract String createV3RequestParams(JSONObject requestData);

    /**
     * Returns the result of a resent request, or null when no resend happened.
     */
    public abstract RequestResult refreshToken2Token();

    /**
     * Must return the decrypted plain JSON text of the response data field.
     */
    public abstract String parseV3Response(String content);


    /**
     * The whole request JSON is RSA-encrypted with the server public key and placed as data in the
     * base envelope, and the envelope is then signed; for example, {"a":1} becomes appid,
     * timestamp, nonce, sdkVersion 1 and data holding the ciphertext, plus whatever encStr adds.
     */
    private String generateBodyParam(String data) throws JSONException {
        String pubKey = MiGameSdk.getInstance().getServerPublicKey();
        String encryptedData = RSAHelper.encryptByPublicKey(data, pubKey);
        JSONObject jo = createBaseParams();
        jo.put("data", encryptedData);
        SignUtils.encStr(jo);
        data = jo.toString();
        return data;
    }

    protected JSONObject createBaseParams() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("appid", MiGameSdk.getInstance().getAppId());
        // The timestamp is in milliseconds, and the nonce is derived from the request URL.
        jo.put("timestamp", System.currentTimeMillis());
        jo.put("nonce", StampUtils.randstamp(mUrlString));
        jo.put("sdkVersion", 1);
        return jo;
    }

    private OkHttpClient createOkHttpClient() {
        if (mOkHttpClient == null) {
            //为okhttp添加日志拦截器
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    try {
                        if (message.startsWith("{")) {
                            LogUtil.printJson("", message);
                        } else {
                            Log.i("MiGameSDK", message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MiGameSDK", message);
                    }
                }
            });
            // BASIC level logs only the request and response lines; a message starting with "{" is
            // pretty-printed as JSON.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //添加okhttp 接口监控
            builder.eventListenerFactory(apiMonitorEventListenerFactory);

            builder.connectTimeout(CONN_TIME_OUT, TimeUnit.SECONDS);
            builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
            // Application interceptors run in the order they are added, so RetryInterceptor wraps
            // the logging interceptor.
            builder.addInterceptor(new RetryInterceptor());
            builder.addInterceptor(interceptor);

            //android api 21以下使用兼容的SSLSocketFactory
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SSLSocketFactoryCompat factory = new SSLSocketFactoryCompat(trustAllCert);
                builder.sslSocketFactory(factory, trustAllCert);
            }

            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }


}
