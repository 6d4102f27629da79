/*
 * Runs the app's API interfaces, built by ApiFactory, against the StandInServer that the rule
 * starts for each test, and checks both the parsed replies and what the server recorded. Every
 * call blocks on its Single or Observable, so the request has finished before assertions read
 * standIn.last(path) or the server's stored feedback, invites and push tokens. Requests with a
 * form body gain the common fields, a signature and the account cookie. A DELETE carries no form
 * and gets none of these. The Volley test sends a second HTTP stack to the same server and parses
 * the result with the same profile model.
 */
package app.api

import android.os.Looper
import app.volley.RequestConfig
import app.volley.RequestSpec
import app.volley.VolleyManager
import com.android.volley.Request
import com.android.volley.VolleyError
import com.youdao.ydaccount.login.YDUserManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiServicesTest {
    /**
     * JUnit calls the rule's before() ahead of each test, which clears the recorded requests, so
     * standIn.last only ever finds requests made by the current test.
     */
    @get:Rule
    val standIn = StandInServerRule()

    /**
     * theAccountCookieGoesWithFormRequestsOnly logs a user in through the YDUserManager singleton.
     * Logging out after every test keeps that user's cookie and userid out of the following tests.
     */
    @After
    fun logOut() = YDUserManager.getInstance(RuntimeEnvironment.getApplication()).logout()

    @Test
    fun feedbackUploadsAndFeedbackAreStored() {
        val api = ApiFactory.create(FeedbackApi::class.java, "https://api.example/")
        // Multipart bodies pass the common-params interceptor unchanged (a plain body would be
        // replaced by the common form).
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "a.jpg", "photo".toByteArray().toRequestBody("image/jpeg".toMediaType())).build()
        val upload = api.uploadImage(body).blockingGet()
        // The reply's url ends in "/files/<name>", and the part after the last "/files/" is the
        // key the server stored the bytes under. For example, ".../files/abc" gives "abc".
        val file = upload.data!!.url.substringAfterLast("/files/")
        // Matching the received bytes with the multipart part shows that the body reached the
        // server intact.
        assertEquals("photo", String(standIn.server.readUpload(file)))

        assertTrue(api.submitFeedback("a@b.c", "wrong answer", "android", "bug").blockingGet().isSuccess())
        assertTrue(api.submitNps("interqsearch", 9).blockingGet().isSuccess())
        // takeLast(2) pairs with the two submissions above, in order. Index 0 comes from
        // submitFeedback and index 1 from submitNps.
        val feedback = standIn.server.feedback.takeLast(2)
        assertEquals("wrong answer", feedback[0].field("comments"))
        // Form values arrive as strings, so the Int 9 passed to submitNps is read back as "9".
        assertEquals("9", feedback[1].field("score"))
    }

    @Test
    fun textbookFeedbackSendsEveryImageUnderTheRepeatedKey() {
        val api = ApiFactory.createUploadApi()
        val answer = api.submitQuestionFeedback("q1", "http://img", "wrong", "detail", "text", arrayOf("AA==", "AQ==")).blockingGet()
        assertTrue(answer.isSuccess())
        // form maps each key to all of its values. The array argument is sent as repeated
        // "base64imgs[]" entries, kept in argument order.
        assertEquals(listOf("AA==", "AQ=="), standIn.last("/api/feedback/question").form["base64imgs[]"])
        assertTrue(api.submitSubjectFeedback("http://img", "math", "2+2").blockingGet().isSuccess())
        // An empty image array still gives a successful request.
        assertTrue(api.uploadTextbook("q1", "http://img", "t", "d", "book", "desc", arrayOf()).blockingGet().isSuccess())
    }

    @Test
    fun invitesArePostedWithCommonFieldsAndSignedWhereTheApiSignsThem() {
        val api = ApiFactory.createVipApi()
        assertTrue(api.addInvite("u42", "id", 1, 2, 3, 0, 1).blockingGet().isSuccess())
        val sent = standIn.last("/api/invite/add")
        // The three reward ints become one repeated "v[]" key, in argument order.
        assertEquals(listOf("1", "2", "3"), sent.form["v[]"])
        // Neither keyfrom nor userType is an argument of addInvite, so finding them shows the
        // common fields were added to the form.
        assertEquals("interqsearch.1.9.5.android", sent.field("keyfrom"))
        assertEquals("NOT_VIP", sent.field("userType"))
        val salt = sent.field("salt")!!
        // The expected sign is recomputed from the user id and the salt the request actually
        // carried, so the check holds whatever salt was chosen.
        assertEquals(app.sign.SignedApi.INVITE_ADD.sign("u42", salt), sent.field("sign"))
        // The server keeps invites keyed by user id, and deleteInviteUser removes the entry again,
        // as checked below.
        assertNotNull(standIn.server.invites["u42"])

        // A DELETE carries no form, so it gets no common fields and no signature.
        assertTrue(api.deleteInviteUser("u42", "kf", "model", "imei", 1).blockingGet().isSuccess())
        // field returns null for a key the form lacks.
        assertNull(standIn.last("/api/invite/user").field("salt"))
        assertNull(standIn.server.invites["u42"])

        assertTrue(api.bindInvite("token-1", "Asia/Jakarta", 1).blockingGet().isSuccess())
        assertEquals("Asia/Jakarta", standIn.server.pushTokens["token-1"])
        // The reward reply's data echoes the amount as the string "30".
        assertEquals("30", api.claimInviteReward(30, "VIDEO", 1).blockingGet().data)
        assertNotNull(standIn.last("/api/invite/reward").field("sign"))
        assertTrue(api.pushInvite("token-2", 1).blockingGet().isSuccess())
    }

    @Test
    fun profilesAreKeptPerUserAndParsedIntoTheProfileModel() {
        val api = ApiFactory.create(ProfileApi::class.java, "https://api.example/")
        api.setBatch("u1", """{"nickname":"Ani","option_grade":"SMP 1"}""").blockingFirst()
        api.setText("u1", "option_focus", "UTBK").blockingFirst()
        val profile = api.getBatch("u1", """["nickname","option_grade","option_focus"]""").blockingFirst()
        assertTrue(profile.isSuccess)
        assertEquals("Ani", profile.values.nickName)
        assertEquals("SMP 1", profile.values.grade)
        assertEquals("UTBK", profile.values.exam)
    }

    @Test
    fun wordsAreLookedUpInTheDictionary() {
        val api = ApiFactory.create(IntersearchApi::class.java, "https://api.example/")
        val found = api.searchSimple("Equation", "en", "id", "COPY_TRANS").blockingGet()
        assertTrue(found.isSuccess())
        assertEquals("persamaan", found.data!!.eh!!.trs!![0].tran)
        assertEquals("id", found.data!!.searchInfo!!.to)
        assertEquals("simple-eh", standIn.last("/intersearch").field("tag"))

        val missing = api.searchSimple("zzz", "en", "id", "COPY_TRANS").blockingGet()
        assertFalse(missing.isSuccess())
        assertNull(missing.data!!.eh)
    }

    @Test
    fun theAccountCookieGoesWithFormRequestsOnly() {
        YDUserManager.getInstance(RuntimeEnvironment.getApplication())
            .update("yd1", "ani", "u1", "pc", "sess", "login", "PHONE", null)
        ApiFactory.createVipApi().pushInvite("t", 1).blockingGet()
        assertEquals("u1", standIn.last("/api/invite/push").field("userid"))
        // Recorded header names are lower-case, so the cookie is looked up as "cookie".
        assertTrue(standIn.last("/api/invite/push").headers["cookie"]!!.contains("sess"))

        ApiFactory.createVipApi().deleteInviteUser("u1", "kf", "m", "i", 1).blockingGet()
        // The DELETE has no form, so no cookie header is sent at all, although a user is logged
        // in.
        assertFalse(standIn.last("/api/invite/user").headers.containsKey("cookie"))
    }

    @Test
    fun theAccountSdksVolleyStackReachesTheSameServer() {
        // The nickname is first stored through the OkHttp-based ProfileApi, so that the Volley
        // request below reads data written by the other stack.
        ApiFactory.create(ProfileApi::class.java, "https://api.example/").setText("u9", "nickname", "Budi").blockingFirst()
        VolleyManager.appContext = RuntimeEnvironment.getApplication()
        // VolleyManager takes its context and config from these statics, so both are set before
        // getInstance is called.
        VolleyManager.config = RequestConfig(RequestConfig.Builder().apply { timeoutMs = 30000 }, null)
        var answer: String? = null
        VolleyManager.getInstance().requestString(object : RequestSpec() {
            override fun getURL() = "https://api.example/profile/batch/get"
            override fun getMethod() = Request.Method.POST
            // POST form parameters for the same path and fields that ProfileApi.getBatch sends.
            override fun getParams() = mapOf("userId" to "u9", "content" to "[\"nickname\"]")
        }, object : VolleyManager.ResponseCallback<String> {
            override fun onSuccess(data: String) { answer = data }
            override fun onError(e: VolleyError) { answer = "error $e" }
        })
        // Volley hands its callbacks to the main looper, which Robolectric keeps paused. The loop
        // idles it, then sleeps 20 ms, for at most 200 rounds (about 4 s), until either callback
        // has set answer.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (answer != null) break
            Thread.sleep(20)
        }
        // The singleton and its statics are cleared so that a later test builds a fresh
        // VolleyManager.
        VolleyManager.getInstance().release()
        VolleyManager.instance = null
        VolleyManager.appContext = null
        assertEquals("Budi", ProfileApi.ProfileResponse::class.java.let {
            com.google.gson.Gson().fromJson(answer, it).values.nickName
        })
    }
}
