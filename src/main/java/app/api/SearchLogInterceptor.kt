/*
 * Times each request and reports its outcome through CommonUtils.reportApiCall under a name taken
 * from the URL. It then returns the response or rethrows the error. Non-200 responses and
 * exceptions are reported with the host's address and the form fields as JSON.
 */
package app.api

import app.device.DeviceInfo
import util.chooseByFlag
import app.util.CommonUtils
import com.google.gson.JsonObject
import java.io.IOException
import java.net.InetAddress
import java.net.SocketTimeoutException
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SearchLogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val urlStr = request.url.toString()
        // Only URLs under the prefix returned by chooseByFlag are split by path. For example, a
        // /api/search/cutq URL there maps to interqsearch_cutq, and any other path maps to
        // interqsearch_qfeedback.
        val apiName = when {
            urlStr.startsWith(chooseByFlag("http://search-internal.example/", "https://qa-api.example/")) -> when {
                urlStr.contains("/api/search/single", false) -> "interqsearch_search"
                urlStr.contains("/api/search/cutq", false) -> "interqsearch_cutq"
                else -> "interqsearch_qfeedback"
            }

            urlStr.startsWith("https://qa-api.example/") -> "interqsearch_userp_rofile"
            else -> "interqsearch_profile"
        }
        val startTime = System.currentTimeMillis()
        var response: Response? = null

        try {
            response = chain.proceed(request)
            if (response.code == 200) {
                CommonUtils.reportApiCall(apiName, startTime, "Succeed", null, null, null)
            } else {
                // peekBody copies the body without consuming it, so the returned response can
                // still be read. The message joins the code, an underscore, the URL and the body.
                val responseMessage = "" + response.code + '_' + urlStr + response.peekBody(Long.MAX_VALUE).string()
                CommonUtils.reportApiCall(
                    apiName,
                    startTime,
                    "Failed",
                    responseMessage,
                    InetAddress.getByName(request.url.host).hostAddress,
                    formBodyToJson(request)
                )
            }
            return response
        } catch (e: Exception) {
            if (e is SocketTimeoutException) {
                // When proceed throws, response is still null, so the message starts with "null_"
                // and then the URL.
                val responseMessage = "" + response?.code + '_' + urlStr + (response?.body ?: "")
                CommonUtils.reportApiCall(
                    apiName,
                    startTime,
                    "Timeout",
                    responseMessage,
                    runCatching { InetAddress.getByName(request.url.host).hostAddress }.getOrNull(),
                    formBodyToJson(request)
                )
                throw e
            } else {
                // With no response body, the exception's text is appended after the URL instead.
                val responseMessage = "" + response?.code + '_' + urlStr + (response?.body ?: "" + e)
                CommonUtils.reportApiCall(
                    apiName,
                    startTime,
                    "Failed",
                    responseMessage,
                    runCatching { InetAddress.getByName(request.url.host).hostAddress }.getOrNull(),
                    formBodyToJson(request)
                )
                throw e
            }
        }
    }

    companion object {
        /**
         * Copies form fields into a JSON object, skipping any name that is a key of
         * DeviceInfo.buildParams(). A body that is not a form gives an empty object.
         */
        fun formBodyToJson(request: Request): JsonObject {
            val json = JsonObject()
            val body = request.body
            if (body is FormBody) {
                for (i in 0 until body.size) {
                    val n = body.name(i)
                    val v = body.value(i)
                    if (!DeviceInfo.buildParams().containsKey(n)) {
                        json.addProperty(n, v)
                    }
                }
            }
            return json
        }
    }
}
