/*
 * Supplies the SDK's shared background executor and a text check. The executor is a cached pool
 * created on first use, whose threads are named "sdk_sub_t" and run at maximum priority.
 */
package com.peldadex.sdk;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeldaDexUtils {

    private static ExecutorService mExecutorService;

    public static ExecutorService getThreadPool() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool(new MyThreadFactory());
        }
        return mExecutorService;
    }

    private static class MyThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("sdk_sub_t");
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    }
    
    /**
     * Treats null, "" and the literal text "null" as empty, such as a value built from "" + null.
     */
    public static boolean isTextEmpty(String text){
        return TextUtils.isEmpty(text) || TextUtils.equals(text, "null");
    }
}
