package util

import java.security.MessageDigest

/**
 * The signature sent as "sign" with an upload, built from the timestamp sent as "t": the hex MD5
 * of that timestamp. (The upload server's own scheme is not in the app's source.)
 */
fun buildSignature(timestampMillis: Long): String =
    MessageDigest.getInstance("MD5").digest(timestampMillis.toString().toByteArray())
        .joinToString("") { "%02x".format(it) }
