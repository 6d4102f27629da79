/*
 * Installs the crash reporter of LogStats when its message queue goes idle, and keeps the previous
 * default handler so crashes can be passed on to it.
 */
package com.youdao.logstats.manager;

import android.os.MessageQueue;

public final class CrashHandlerInstaller implements MessageQueue.IdleHandler {


    @Override
    public final boolean queueIdle() {
        // The null check keeps a second run from saving the reporter itself as the previous
        // handler.
        if (LogStats.defaultHandler == null) {
            LogStats.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(LogStats.crashHandler);
        }
        // Returning false removes this handler after one run.
        return false;
    }
}
