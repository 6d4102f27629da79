/*
 * Shared helpers for the account tests. They drive Robolectric activities and the account SDK
 * against the test server, and they put the static login state back between tests. waitFor pumps
 * the main looper until a condition holds, because network callbacks arrive on other threads.
 * signInByPhone builds on waitFor: it requests a code, reads that code from the server's recorded
 * SMS codes and logs in. Tests call useThisApplication before each case and resetAccountState
 * after it, because both the SDK and UserSession keep state in statics that outlive one test's
 * application.
 */
package jawab.soal.matematika.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import search.Country
import search.UserSession

/** Runs the main looper until [done] holds: network answers arrive on other threads. */
fun waitFor(what: String, done: () -> Boolean) {
    // This is thirty seconds from now. waitFor fails its assertion on the first check that finds
    // the clock past this point.
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        // Running the queued main-looper tasks lets posted callbacks, such as a listener that sets
        // the flag, run before done is asked again.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        // The short sleep gives network threads time to post their answers instead of
        // busy-spinning.
        Thread.sleep(20)
    }
}

/** The activity an intent names, started as the app would. */
fun <T : Activity> follow(intent: Intent?, cls: Class<T>): T {
    // This fails the test when the intent starts a different activity, before anything is built. A
    // null intent or component throws instead.
    assertEquals(cls.name, intent!!.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Types the text into the field as a user would. */
fun TextView.type(text: String) {
    setText(text)
}

/**
 * The account SDK keeps the context it was first given in statics, while each test runs in a new
 * application: point it at this test's one.
 */
fun useThisApplication(context: android.content.Context) {
    com.youdao.ydaccount.utils.LoginPrefUtil.init(context)
}

/** Puts the static account state back as a fresh install has it. */
fun resetAccountState(context: android.content.Context) {
    YDUserManager.getInstance(context).clear()
    // Country.EMPTY, not null, is the no-country state that a fresh install starts from.
    UserSession.country = Country.EMPTY
    UserSession.nickname = ""
    UserSession.avatar = ""
    UserSession.identify = ""
    UserSession.grade = ""
    UserSession.exam = null
}

val Activity.loginPhoneField get() = findViewById<TextView>(R.id.etPhoneNumber)

/** Signs in with the phone through the account SDK and the stand-in's SMS code, as LoginActivity does. */
fun signInByPhone(activity: Activity, server: server.standin.StandInServer, phone: String) {
    // The SDK listener sets this flag, and waitFor reads it once the looper has run the callback.
    var sent = false
    com.youdao.ydaccount.login.PhoneOverseasLogin.requestValidateCode(phone, activity,
        object : com.youdao.ydaccount.login.PhoneOverseasLogin.SendCodeListener {
            override fun onCodeSent() { sent = true }
            // A failed send ends the test at once, with the SDK's exception as the cause.
            override fun onCodeFailed(e: Exception) = throw AssertionError(e)
        })
    waitFor("the code") { sent }
    // Each recorded entry holds the phone first and the code second. single() fails unless exactly
    // one code was sent to this phone, so a test may sign a given number in only once.
    val code = server.smsCodes.values.single { it[0] == phone }[1]
    var done = false
    com.youdao.ydaccount.login.YDLoginManager.getInstance(activity).login(activity, login.PhoneOverseasParams(phone, code),
        login.LoginFlow(com.youdao.ydaccount.login.YDLoginManager.LoginType.PHONE, null, object : login.FlowCallback {
            override fun onSuccess() { done = true }
            // Failure also ends the wait, so a refused login does not time out here. Callers check
            // the signed-in state themselves.
            override fun onFailure() { done = true }
        }))
    waitFor("the sign-in") { done }
}
