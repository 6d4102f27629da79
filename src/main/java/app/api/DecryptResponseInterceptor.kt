/*
 * Reads each response body as JSON. When the server marks the body as encrypted, it replaces the
 * whole body with the decrypted data field, keeping the original content type.
 */
package app.api

import app.crypto.AesCipher
import app.crypto.StringConstants
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

class DecryptResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val httpResponse = chain.proceed(chain.request())

        val body = httpResponse.body
        val contentType = body?.contentType()
        // string() consumes the body, so every branch must return a rebuilt response. A null or
        // empty body becomes "{}".
        val bodyText = body?.string()?.takeIf { it.isNotEmpty() }

        return bodyText?.let {
            val jsonObject = JSONObject(bodyText)
            // optInt returns 0 when status is absent, so a body with no status but with encryption
            // set to true is still decrypted.
            val code = jsonObject.optInt("status")
            if (code == 0 && jsonObject.optBoolean("encryption")) {
                val encryptedContent = jsonObject.optString("data")
                var decryptedData = ""
                // The decrypted text replaces the whole body, not just data. If decryption throws,
                // the body becomes an empty string.
                try {
                    val keys = StringConstants.values
                    decryptedData =
                        AesCipher(keys[0], 128, keys[1])
                            .decrypt(encryptedContent)
                } catch (ignore: Exception) {
                }
                val newbuilder = httpResponse.newBuilder()
                newbuilder.body(ResponseBody.create(contentType, decryptedData))
                newbuilder.build()
            } else {
                val newbuilder = httpResponse.newBuilder()
                if (httpResponse.code == 429) {
                    newbuilder.code(200)
                }
                newbuilder.body(ResponseBody.create(contentType, bodyText))
                newbuilder.build()
            }
        } ?: run {
            val newbuilder = httpResponse.newBuilder()
            newbuilder.body(ResponseBody.create(contentType, "{}"))
            newbuilder.build()
        }
    }
}
