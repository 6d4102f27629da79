/*
 * Thin wrappers over android.util.Log: warnings under the caller's tag, debug lines under a fixed
 * tag.
 */
package log;

import android.util.Log;

public final class Logger {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void log(String msg) {
        Log.d("Logger", msg);
    }
}
