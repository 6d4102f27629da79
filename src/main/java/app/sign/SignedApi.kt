/*
 * Each API names the one form field that gets signed: acceptsParam finds that field, and sign
 * builds its signature. The signature is written as two lowercase hex digits per byte, 32
 * characters in all.
 */
package app.sign

import java.security.MessageDigest

/**
 * The APIs whose requests carry a salt and a signature, each for one form field.
 */
enum class SignedApi(val path: String, private val param: String) {
    SEARCH_SINGLE("/api/search/single", "base64img"),
    INVITE_ADD("/api/invite/add", "inv_userid"),
    SEARCH_CUTQ("/api/search/cutq", "base64img"),
    INVITE_REWARD("/api/invite/reward", "v");

    /**
     * Needs the exact field name and a non-empty value, so SEARCH_SINGLE takes base64img but not
     * when it is empty.
     */
    fun acceptsParam(name: String, value: String): Boolean = name == param && value.isNotEmpty()

    /** Hex MD5 of the path, the value and the salt. */
    fun sign(value: String, salt: String): String =
        MessageDigest.getInstance("MD5").digest("$path$value$salt".toByteArray())
            .joinToString("") { "%02x".format(it) }
}
