/*
 * Logs an exception off the caller's thread. Each call starts a new thread named BugMan that
 * writes the source class name, the tag and the stack trace at error level.
 */
package cn.privenex.sdk.report.bugman;

import android.util.Log;

/**
 * 异常上报: 在后台线程把来源类名、标签和堆栈写入日志
 */
public class BugMan {

    private static final String TAG = "BugMan";

    /**
     * @param source 来源,可以是 Class 或实例
     */
    public static void asyncReportException(Object source, final String tag, final Throwable t) {
        // A Class argument reports its own name and any other object reports its runtime class. A
        // null source throws here, on the caller's thread.
        final String sourceName = (source instanceof Class ? (Class<?>) source : source.getClass()).getName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, sourceName + " " + tag + "\n" + Log.getStackTraceString(t));
            }
        }, TAG).start();
    }
}
