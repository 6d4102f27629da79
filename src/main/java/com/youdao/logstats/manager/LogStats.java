/*
 * Static entry point for event logging and crash reporting. Every call made before initialized is
 * set is rejected with an error log that includes a stack trace. After that, onEvent records
 * events to the default server through YDLogManager. CrashReporter, once installed as the default
 * uncaught handler, records a crash event containing the stack trace and then passes the throwable
 * to the handler saved earlier, or exits.
 */
package com.youdao.logstats.manager;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;

import log.Logger;
import server.Server;

public final class LogStats {

    /**
     * Every public call checks this flag; it is volatile so a change made on one thread is seen by
     * the others.
     */
    public static volatile boolean initialized;
    public static final HashMap pendingEvents = new HashMap();
    public static final HashMap pendingCrashes = new HashMap();
    /**
     * Set by CrashHandlerInstaller to the handler that was in place before the reporter; null
     * means none was saved.
     */
    public static Thread.UncaughtExceptionHandler defaultHandler;
    public static final CrashReporter crashHandler = new CrashReporter();


    @Nullable
    public static LogConfig getLogConfig() {
        if (!initialized) {
            logNotInitialized("getLogConfig");
            return null;
        } else {
            return YDLogManager.config;
        }
    }

    public static void logNotInitialized(String methodName) {
        // The Exception is created only to capture the caller's stack; it is logged, never thrown.
        Log.e("f", "还没init就调用了" + methodName + "()！当前调用栈：\n" + Log.getStackTraceString(new Exception("see below")));
    }

    /**
     * Synchronized on the class, so concurrent events reach recordEvent one at a time. A null or
     * empty eventId is logged as a warning and dropped; attributes may be null.
     */
    public static synchronized void onEvent(@Nullable HashMap attributes, String eventId) {
        if (!initialized) {
            logNotInitialized("onEvent");
        } else if (TextUtils.isEmpty(eventId)) {
            Logger.warn("f", "unexpected null parameter 'eventId' in onEvent");
        } else {
            YDLogManager.getInstance().recordEvent("com.youdao.logstats.default_server", eventId, null, attributes, null);
        }
    }

    public static final class CrashReporter implements Thread.UncaughtExceptionHandler {

        public final synchronized void flush(HashMap servers) {
            Iterator iterator = servers.keySet().iterator();
            if (!iterator.hasNext()) {
                servers.clear();
                return;
            }
            String key = (String) iterator.next();
            Server server = (Server) servers.get(key);
            System.currentTimeMillis();
            throw null;
        }

        /**
         * The steps run in order: the pending maps are flushed, then the crash is recorded, and
         * only then is control handed on, because the next handler or System.exit may end the
         * process.
         */
        @Override
        public final void uncaughtException(Thread thread, Throwable throwable) {
            flush(LogStats.pendingCrashes);
            flush(LogStats.pendingEvents);
            HashMap attributes = new HashMap();
            // The full stack trace travels as the event text of the crash event.
            attributes.put("event_text", Log.getStackTraceString(throwable));
            YDLogManager.getInstance().recordEvent("com.youdao.logstats.default_server", "sdk_app_crashed", null, null, attributes);
            Thread.UncaughtExceptionHandler defaultHandler = LogStats.defaultHandler;
            // With no saved handler, the process is ended here with exit status 2.
            if (defaultHandler == null) {
                System.exit(2);
            } else {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

}
