package util

import java.security.MessageDigest

/** The signature of a signed upload: hex MD5 of its timestamp ("t"), sent as "sign". */
fun buildSignature(timeMillis: Long): String =
    MessageDigest.getInstance("MD5").digest(timeMillis.toString().toByteArray())
        .joinToString("") { "%02x".format(it) }
