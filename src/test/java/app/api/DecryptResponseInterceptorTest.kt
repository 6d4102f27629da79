/*
 * Feeds DecryptResponseInterceptor responses made up in the test, with no network involved.
 * through() builds a new client for each call. The second interceptor answers the request with the
 * given code and body, and that response passes back through DecryptResponseInterceptor before
 * execute returns it. The tests cover plain bodies passing unchanged, 429 being rewritten to 200,
 * an empty body becoming "{}", and an encrypted body that cannot be decrypted becoming empty.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecryptResponseInterceptorTest {
    /** Runs one request through the interceptor, with the server's answer given by code and body. */
    private fun through(code: Int, body: String): Response {
        val answer = Interceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(body.toResponseBody()).build()
        }
        // Interceptors added first wrap those added later. DecryptResponseInterceptor therefore
        // sees the made-up response on its way back, and the order must not be swapped.
        val client = OkHttpClient.Builder().addInterceptor(DecryptResponseInterceptor()).addInterceptor(answer).build()
        return client.newCall(Request.Builder().url("https://api.example/x").build()).execute()
    }

    @Test
    fun plainBodiesPassAndTooManyRequestsReadsAsOk() {
        val plain = through(200, """{"status":0,"encryption":false,"data":"a"}""")
        assertEquals("""{"status":0,"encryption":false,"data":"a"}""", plain.body!!.string())

        val limited = through(429, """{"status":429}""")
        // Only the status code is rewritten from 429 to 200. The body below is unchanged.
        assertEquals(200, limited.code)
        assertEquals("""{"status":429}""", limited.body!!.string())

        assertEquals("{}", through(200, "").body!!.string())
    }

    @Test
    fun anEncryptedBodyThatFailsToDecryptBecomesEmpty() {
        // When the data of a body marked encryption:true cannot be decrypted, the caller gets an
        // empty body rather than an exception.
        assertEquals("", through(200, """{"status":0,"encryption":true,"data":"bm90IGFlcw"}""").body!!.string())
    }
}
