package util;

import android.util.Log;

public final class StackTraceUtils {

    public static String format(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
