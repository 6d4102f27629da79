/*
 * Reads the stored token synchronously; onToken runs at once or not at all, with no call when the
 * token is missing or empty.
 */
package jwt

import com.evlazo.common.PrefsUtils

/** The device's push token, as the push service stored it on its last new token ("key_token"). */
object JwtTokenProvider {
    /** Hands the token to [onToken]; with no token stored yet there is nothing to hand on. */
    fun fetchToken(onToken: (String) -> Unit) {
        val token = PrefsUtils.getStringPref("key_token", null)
        if (!token.isNullOrEmpty()) onToken(token)
    }
}
