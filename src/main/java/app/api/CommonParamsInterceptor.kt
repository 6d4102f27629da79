/*
 * Adds shared session, account and device fields to outgoing POST requests and signs chosen form
 * fields. JSON posts pass through unchanged, and so do multipart posts except the OCR relay
 * upload. A form post is rebuilt with the common fields first and its own fields after them. A
 * multipart OCR post keeps its parts and gets the common fields as extra form-data parts. Each
 * rebuilt request also gets the account Cookie header when one exists.
 */
package app.api

import app.sign.SignedApi
import app.subscription.VipManager
import com.evlazo.common.DeviceUtils
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.UGotItApplication
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import search.UserSession

/**
 * Intercept requests and add common parameters.
 */
class CommonParamsInterceptor : Interceptor {
    /**
     * Appends salt and then sign to the shared builder, so both land after the field that was just
     * copied.
     */
    private class SaltSignCallback(
        private val builder: FormBody.Builder
    ) : (String, String) -> Unit {

        override fun invoke(salt: String, sign: String) {
            builder.add("salt", salt)
            builder.add("sign", sign)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (request.method != "POST") {
            return chain.proceed(request)
        }
        val body = request.body
        if (body?.contentType()?.subtype == "json") {
            return chain.proceed(request)
        }
        val isMultipartBody = body is MultipartBody
        val url = request.url
        // The only multipart URL that goes on past this check contains api/ocrtrans-raw, the path
        // OcrRelayApi posts to.
        if (body is MultipartBody && !url.toString().contains("api/ocrtrans-raw", false)) {
            return chain.proceed(request)
        }
        // Null session values are skipped, and exam, role and grade are upper-cased.
        val builder = FormBody.Builder()
        UserSession.exam?.let {
            builder.add("exams[]", it.uppercase())
        }
        YDUserManager.getInstance(UGotItApplication.instance).userId?.let {
            builder.add("userid", it)
        }
        UserSession.country.code.takeIf { it.isNotEmpty() }?.let {
            // Add the param if it is not an empty string.
            builder.add("country", it)
        }
        UserSession.role?.let {
            builder.add("identity", it.uppercase())
        }
        UserSession.grade?.let {
            builder.add("grade", it.uppercase())
        }
        builder.add("keyfrom", "interqsearch.1.9.5.android")
        builder.add("model", DeviceUtils.getDeviceModel())
        builder.add("imei", DeviceUtils.getDeviceId())
        // Falls back to NOT_VIP when no VIP model is loaded.
        builder.add("userType", VipManager.currentModel?.getVipStatus() ?: "NOT_VIP")

        if (body is FormBody) {
            for (index in 0 until body.size) {
                val n = body.name(index)
                val v = body.value(index)
                builder.add(n, v)
                val saltSign = SaltSignCallback(builder)
                // The path is kept only for a signed API and only when some API signs this parameter.
                val apiPath = url.encodedPath.takeIf { path ->
                    (path.endsWith(SignedApi.SEARCH_SINGLE.path) ||
                        path.endsWith(SignedApi.INVITE_ADD.path) ||
                        path.endsWith(SignedApi.SEARCH_CUTQ.path) ||
                        path.endsWith(SignedApi.INVITE_REWARD.path)) &&
                        (SignedApi.SEARCH_SINGLE.acceptsParam(n, v) ||
                            SignedApi.INVITE_ADD.acceptsParam(n, v) ||
                            SignedApi.SEARCH_CUTQ.acceptsParam(n, v) ||
                            SignedApi.INVITE_REWARD.acceptsParam(n, v))
                }
                // The API is chosen by exact equality with a SignedApi path, so apiPath must be
                // the whole encoded path. A null apiPath or any other path leaves api null, and no
                // salt or sign is added.
                val api = when (apiPath) {
                    SignedApi.SEARCH_SINGLE.path -> SignedApi.SEARCH_SINGLE
                    SignedApi.INVITE_ADD.path -> SignedApi.INVITE_ADD
                    SignedApi.SEARCH_CUTQ.path -> SignedApi.SEARCH_CUTQ
                    SignedApi.INVITE_REWARD.path -> SignedApi.INVITE_REWARD
                    else -> null
                }
                if (api != null) {
                    // A single timestamp serves as both the salt and the signing input, so the two
                    // match. At 1234 ms the fields are salt=1234 and sign=api.sign(v, "1234").
                    // Each accepted field adds its own pair.
                    val currentTimeMillis = System.currentTimeMillis()
                    saltSign(currentTimeMillis.toString(), api.sign(v, currentTimeMillis.toString()))
                }
            }
        }

        if (isMultipartBody) {
            // Keeps the original parts in order, then appends each common field as a form-data
            // part.
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for (part in body.parts) {
                multipartBuilder.addPart(part)
            }

            val convertedBody = builder.build()
            for (index in 0 until convertedBody.size) {
                val n = convertedBody.name(index)
                val v = convertedBody.value(index)
                multipartBuilder.addFormDataPart(n, v)
            }

            request = request.newBuilder()
                .method("POST", multipartBuilder.build())
                .build()
        }

        val requestBuilder = request.newBuilder()
        YDUserManager.getInstance(UGotItApplication.instance).cookieHeader["Cookie"]?.let {
            requestBuilder.addHeader("Cookie", it)
        }

        // A multipart body is kept as rebuilt. Any other POST, including one with no body or a
        // non-form body, is sent with only the builder's fields.
        val newRequest = when (val requestBody = request.body) {
            is MultipartBody ->
                requestBuilder.method("POST", requestBody)
                    .build()

            else ->
                requestBuilder.method("POST", builder.build())
                    .build()
        }
        return chain.proceed(newRequest)
    }
}
