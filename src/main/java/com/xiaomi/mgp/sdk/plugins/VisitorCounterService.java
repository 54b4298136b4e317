/*
 * Drives a once-a-minute tick for logged-in visitor accounts while the app is in the foreground.
 * startStatusTick stores the caller's Runnable, then updateStatus either stops everything when
 * SdkUtils reports background, or starts the AppExecutorService schedule when the login flag is
 * set, the stored channel is a visitor channel and nothing is running. Each tick, CounterRunnable
 * reads the stored Runnable from the singleton and runs it.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.util.Log;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

public class VisitorCounterService {
    private static final String TAG = "MiGameSDK_CN";

    private static VisitorCounterService mInstance;

    /**
     * The null check is repeated under the class lock so that threads racing past the first check
     * create one instance.
     */
    public static VisitorCounterService get() {
        if (mInstance == null) {
            synchronized (VisitorCounterService.class) {
                if (mInstance == null) {
                    mInstance = new VisitorCounterService();
                }
            }
        }
        return mInstance;
    }

    public static final int VISITOR_TOTAL_MINUTES = 60; //游客体验共计60分钟

    private final AppExecutorService mService = new AppExecutorService(new CounterRunnable());
    private static final int INIT_DELAY_SEC = 60; //延时1分钟启动
    private static final int COUNTER_INTERVAL_SEC = 60; //间隔设置为1分钟

    /**
     * True from start until stop; updateStatus reads it so that it does not begin the schedule a
     * second time.
     */
    private boolean isStart;

    private VisitorCounterService() {
    }

    private Runnable mRunnable;

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            mService.begin(INIT_DELAY_SEC, COUNTER_INTERVAL_SEC);
            Log.i(TAG, "VisitorCounterService start");
        }
    }

    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            Log.i(TAG, "VisitorCounterService stop");
        }
        if (mRunnable != null) {
            mRunnable = null;
        }

    }


    /**
     * A new Runnable takes effect on the next tick even while the schedule runs, because
     * CounterRunnable reads it afresh each time.
     */
    public void startStatusTick(Runnable runnable) {
        Log.i(TAG, "VisitorCounterService startStatusTick");
        mRunnable = runnable;

        updateStatus();
    }


    private void updateStatus() {
        Log.i(TAG, "VisitorCounterService updateStatus");

        boolean isBackground = SdkUtils.isBackground();

        Log.i(TAG, "VisitorCounterService isBackground:" + isBackground);

        // Background stops the schedule and drops the Runnable, so startStatusTick must be called
        // again to resume.
        if (isBackground) {
            Log.i(TAG, "VisitorCounterService stop:");

            stop();
        } else {
            // 判断是否启动服务
            boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin",false);
            // The login channel is stored under the channelId key, and -1 is used when it is not set.
            int channelId = SharedPreferencesUtil.getInstance().getInt("channelId",-1);
            boolean isVisitor = Constants.isVisitor(channelId);

            boolean serviceEnable = isLogin && isVisitor;
            boolean isRunning = get().isRunning();

            Log.i(TAG, "VisitorCounterService serviceEnable:" + serviceEnable);
            Log.i(TAG, "VisitorCounterService isRunning:" + isRunning);

            // Example: logged in on a visitor channel and not running starts the schedule, and a
            // repeat call in that state does nothing.
            if (!isRunning && serviceEnable) {
                Log.i(TAG, "VisitorCounterService start:");

                start();
            }
        }


    }

    static class CounterRunnable implements Runnable {

        @Override
        public void run() {
            Log.i(TAG, "CounterRunnable is running");

            // mRunnable is read once, so a stop that clears it during this tick cannot make the
            // call below see null.
            Runnable runnable = get().mRunnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
