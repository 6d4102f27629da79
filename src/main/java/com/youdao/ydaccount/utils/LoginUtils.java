/*
 * Static checks of login input.
 */
package com.youdao.ydaccount.utils;

import android.text.TextUtils;

/** Checks of login input. */
public class LoginUtils {
    /** An SMS code is six digits. */
    public static boolean isValidateCodeValidate(String code) {
        // matches needs the whole string to be digits, so 12345 and 1234567 both fail.
        return !TextUtils.isEmpty(code) && code.matches("\\d{6}");
    }
}
