/*
 * Runs one Runnable repeatedly on a private single-thread scheduler: begin starts or restarts the
 * loop and end cancels it. Both are synchronized on the instance, so a restart and a stop from
 * different threads cannot interleave. The Runnable is fixed at construction, so each owner keeps
 * one instance and calls begin and end on it.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用来做定时循环任务
 */
public class AppExecutorService {

    private Runnable mRunnable;
    private int mDelay;
    /**
     * 线程间间隔操作
     */
    private ScheduledExecutorService mExecutorService;

    public AppExecutorService(Runnable runnable) {
        mRunnable = runnable;
    }

    /**
     * 开始执行循环操作
     *
     * @param initialDelay 第一次执行前的延迟(秒)
     * @param period 上一次执行结束到下一次执行开始的间隔(秒)
     */
    public synchronized void begin(int initialDelay, int period) {
        //scheduleAtFixedRate 每次执行时间为上一次任务开始起向后推一个时间间隔，
        //即                   每次执行时间为:initialDelay, initialDelay+period, initialDelay+2*period, …
        //scheduleWithFixedDelay 每次执行时间为上一次任务结束起向后推一个时间间隔，
        //即                     每次执行时间为：initialDelay, initialDelay+executeTime+delay, initialDelay+2*executeTime+2*delay。由结果可以看出，如果指定了固定的时间间隔，则执行结果和scheduleAtFixedRate有区别，如果没有指定中间固定的时间间隔delay，则和scheduleAtFixedRate行为相同

        //initialDelay 为第一次延迟时间 delay 为第2次延迟时间
        end();
        // Because end ran first, a second begin replaces the old scheduler instead of running two
        // loops side by side.
        mDelay = period;
        // A fresh executor is built each time, since a shut-down one cannot be reused.
        mExecutorService = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
        if (mExecutorService != null) {
            // Fixed delay counts from the end of each run: with delay 0, period 300 and a run
            // lasting 2 s, runs start at 0, 302 and 604 s. A run that throws cancels all later
            // runs.
            mExecutorService.scheduleWithFixedDelay(mRunnable, initialDelay, period, TimeUnit.SECONDS);
        }
    }

    /**
     * 关闭循环操作
     */
    public synchronized void end() {

        if (mExecutorService != null) {
            // shutdownNow also interrupts a run in progress and drops the pending one. Clearing
            // the field lets the next begin start anew and turns repeated end calls into no-ops.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    /**
     * Returns the period passed to the last begin, or 0 before any begin.
     */
    public int getmDelay() {
        return mDelay;
    }
}
