/*
 * Shows short or long toasts from a string resource ID, a literal string, or two parts joined
 * together. Resource parts are resolved through context.getString before joining. Only showMsg
 * skips empty text; the other methods pass their argument on unchecked.
 */
package com.youdao.ydaccount.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Toaster {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty text shows nothing.
     */
    public static void showMsg(Context context, String messageid) {
        if (TextUtils.isEmpty(messageid)) {
            return;
        }
        Toast.makeText(context, messageid, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, int messageid) {
        Toast.makeText(context, messageid, Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, int messageid) {
        Toast.makeText(context, messageid, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, String messageid) {
        Toast.makeText(context, messageid, Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, String messageid) {
        Toast.makeText(context, messageid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves both resources and joins them with no separator, so "Saved" and "!" show "Saved!".
     */
    public static void showMsgLong(Context context, int messageid, int messageid2) {
        Toast.makeText(context, context.getString(messageid) + context.getString(messageid2),
                Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, int messageid, int messageid2) {
        Toast.makeText(context, context.getString(messageid) + context.getString(messageid2),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The string is appended after the resolved resource; a null string appears as the text
     * "null".
     */
    public static void showMsgLong(Context context, int messageid, String messageid2) {
        Toast.makeText(context, context.getString(messageid) + messageid2, Toast.LENGTH_LONG)
                .show();
    }
}
