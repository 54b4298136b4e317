/*
 * Sends form-encoded POST requests to the platform account host and delivers the outcome to an
 * IHttpListener on the main thread. synPost builds a new OkHttpClient for each call, turns the
 * JSON parameters into a form body through gennerateBody, and enqueues the request so the network
 * work runs off the caller's thread. The callback sorts each response into transport failure,
 * non-200 status, unreadable body, server code 0 or server error code. Each of these paths posts
 * its matching listener call through the shared main-looper Handler.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.EnvConstants;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;

import java.net.HttpURLConnection;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PFHttpHelper {

    /**
     * Bound to the main looper, so listener methods run on the UI thread whichever OkHttp thread
     * received the response.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Despite the name, this returns as soon as the request is enqueued and results arrive later
     * through listener; the anonymous callbacks call listener directly, so it must not be null.
     */
    public static void synPost(String url, JSONObject param, IHttpListener listener){
        // Connecting and writing time out after 10 seconds and reading after 30; a timeout arrives
        // through onFailure like any other transport error.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        String host = EnvConstants.HOST_PLATFORM_ACCOUNT;
        // The url argument is a path appended to the host, so it must start with "/".
        url = host+url;
        final Request request = new Request.Builder()
                .header("Content-Type","application/x-www-form-urlencoded;charset=utf-8")
                .url(url).post(gennerateBody(param))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("PlatformSDK","request failed because the network");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures are reported with code 404 and the network-error
                        // text, not with a status the server sent.
                        listener.onFailed(404,ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_network_error"));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only status 200 goes on to body parsing; any other status, such as 500, takes
                // the else branch with the network-error text.
                if(response.code() == HttpURLConnection.HTTP_OK){
                    JSONObject returnObject = null;

                    try {
                        // The body can be read only once; a body that cannot be read in full or
                        // parsed leaves returnObject null and is reported as a network error below.
                        returnObject = new JSONObject(response.body().string());
                        Log.d("PlatformSDK","request success --> "+returnObject.toString());
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    if(returnObject == null ){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(response.code(),ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_network_error"));
                            }
                        });

                        return;
                    }
                    // optInt yields 0 when "code" is missing or not numeric, so a body without it
                    // is handled as a success.
                    int code = returnObject.optInt("code");
                    if(code == 0){
                        try {
                            // If "data" is absent or not an object, getJSONObject throws, and
                            // returnObject keeps the whole response object, which onSuccess then
                            // receives.
                            returnObject = returnObject.getJSONObject("data");
                            Log.d("PlatformSDK","request success --> "+request.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Copied into a final local because returnObject is reassigned above and
                        // the anonymous Runnable can only capture an effectively final variable.
                        final JSONObject finalResult = returnObject;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(code,finalResult);
                            }
                        });


                    }else {
                        // errors stays null when "msg" is missing, and the listener gets null
                        // unless the code matches one of the cases below.
                        String errors = null;
                        try {
                            errors = returnObject.getString("msg");
                            Log.d("PlatformSDK","request success but failed -->"+errors);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Listed codes replace the server message with a localized string, and any
                        // other code keeps the server "msg"; for example, both 5002 and 6067 yield
                        // pf_tips_account_error.
                        switch (code){
                            case 6018:
                                errors = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_password_error");
                                break;
                            case 5002:
                                errors = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_account_error");
                                break;
                            case 6067:
                                errors = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_account_error");
                                break;
                            case 6066:
                                errors = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_account_check_error");
                                break;

                        }


                        final int finalCode = code;
                        final String finalErrors = errors;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(finalCode, finalErrors);
                            }
                        });
                    }
                }else{
                    // The body is closed unread before reporting; the status code is held on the
                    // Response object itself, so reading it later in the Runnable still works.
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(response.code(),ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_network_error"));
                        }
                    });

                }

            }
        });
    }

    /**
     * Copies each top-level key of param into a string form field, so {"uid":12} becomes uid=12,
     * and skips any key whose value getString rejects. It then appends fixed appid and area
     * fields; a param key with one of those names adds a second field rather than replacing it.
     */
    private static FormBody gennerateBody (JSONObject param){
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = param.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            try {
                builder.add(key,param.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.add("appid","YOUR_APP_ID");
        builder.add("area","HKMOTW");
        return builder.build();
    }

    //回调
    public interface IHttpListener{
        /**
         * code is 0 here, and result is the "data" object or, when that is missing, the whole
         * response body.
         */
        public void onSuccess(int code, JSONObject result);
        /**
         * code is the HTTP status, 404 for a transport failure, or the server's own error code;
         * result may be null when the server sent no "msg".
         */
        public void onFailed(int code, String result);
    }
}
