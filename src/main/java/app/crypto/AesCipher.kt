/*
 * Decrypts URL-safe Base64 text with AES. The key and the IV come from hashing strings. The
 * constructor builds the key, the IV and one Cipher; each decrypt call re-initialises that shared
 * Cipher before using it.
 */
package app.crypto

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCipher(secret: String, type: Int = 128, ivStr: String? = null, transformation: String = "AES/CBC/PKCS5Padding") {
    @JvmField
    val key: SecretKeySpec
    @JvmField
    val iv: IvParameterSpec
    @JvmField
    val cipher: Cipher

    companion object {
        @JvmStatic
        fun digest(algo: String, data: String): ByteArray {
            val bytes = data.toByteArray(Charsets.UTF_8)
            return MessageDigest.getInstance(algo).apply {
                update(bytes)
            }.digest()
        }
    }

    init {
        // Only 256 selects SHA-256 for a 32-byte key; any other type, such as 192, gets a 16-byte
        // MD5 key.
        val algo = if (type == 256) "SHA-256" else "MD5"
        key = SecretKeySpec(digest(algo, secret), "AES")

        iv = if (ivStr != null) {
            // MD5 yields 16 bytes, exactly one AES block, which is the IV length CBC requires.
            IvParameterSpec(digest("MD5", ivStr))
        } else {
            ZeroIvHolder.zeroIv
        }

        cipher = Cipher.getInstance(transformation)
    }

    fun decrypt(encrypted: String): String {
        // Decoding runs outside the try, so malformed Base64 throws to the caller instead of
        // returning an empty string.
        val bytes = Base64.decode(encrypted, Base64.URL_SAFE)
        return try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv)
            String(cipher.doFinal(bytes), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
