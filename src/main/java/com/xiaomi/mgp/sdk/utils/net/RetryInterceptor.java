/*
 * OkHttp interceptor that wraps each call's chain and sends the same unchanged request object
 * again when the network fails.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求发生IO异常时重试, 最多请求 MAX_TRY_COUNT 次, 最后一次的异常继续抛出
 */
public class RetryInterceptor implements Interceptor {

    private static final int MAX_TRY_COUNT = 3;//default 3 times

    public RetryInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int tryCount = 0;
        while (true) {
            // The count is raised before each attempt, so it equals the attempt number. With
            // MAX_TRY_COUNT 3, the request goes out at most three times and the third IOException
            // reaches the caller.
            tryCount++;
            try {
                // A response with any HTTP status, including 500, returns here at once without a
                // retry; only a thrown IOException leads to another attempt.
                return chain.proceed(request);
            } catch (IOException e) {
                Log.e("MiGameSDK", "request failed, try count:" + tryCount + " " + request.url());
                if (tryCount >= MAX_TRY_COUNT) {
                    throw e;
                }
            }
        }
    }
}
