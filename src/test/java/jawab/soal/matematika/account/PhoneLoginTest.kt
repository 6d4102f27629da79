/*
 * Robolectric tests of phone-number login against the server of StandInServerRule. Entering a
 * number sends an SMS code; the test reads that code from the server's records and types it, and
 * typing the code is what submits the login. The tests check the stored account and cookies, the
 * profile fetched into UserSession, the settings header after a first login, the refusal of a
 * wrong code, the resend countdown and a failed send. UserSession.country is set before the login
 * screen opens, because it supplies the area code that prefixes the number.
 */
package jawab.soal.matematika.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.api.StandInServerRule
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.LoginActivity
import jawab.soal.matematika.activity.ProfileActivity
import jawab.soal.matematika.activity.SettingsActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import search.Country
import search.LoginChecker
import search.UserSession
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Before
    fun useApplication() = useThisApplication(RuntimeEnvironment.getApplication())

    @After
    fun reset() = resetAccountState(RuntimeEnvironment.getApplication())

    /** Opens the login screen, enters the number and sends the code; gives the code the stand-in sent. */
    private fun sendCode(login: LoginActivity, number: String): String {
        // The number is typed without its area code; the screen shows the +62 prefix that comes
        // from the country.
        login.loginPhoneField.type(number)
        val send = login.findViewById<TextView>(R.id.btnSendMessage)
        // A typed number must have enabled the send button before the click.
        assertTrue(send.isEnabled)
        send.performClick()
        // The resend button becoming visible marks that the send request has answered.
        waitFor("the code") { login.findViewById<View>(R.id.btnResend).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.msg_sendcode_success), ShadowToast.getTextOfLatestToast())
        // The server records the full number with its prefix, so the lookup adds the prefix back.
        // single() fails if this number got no code or more than one.
        val sent = standIn.server.smsCodes.values.single { it[0] == "+62$number" }
        return sent[1]
    }

    private fun open(): LoginActivity {
        // Indonesia gives the +62 area code that sendCode and the asserts rely on.
        UserSession.country = Country.INDONESIA
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @Test
    fun phoneLoginWithTheSentCodeSignsInAndFetchesTheProfile() {
        val login = open()
        assertEquals("+62", login.findViewById<TextView>(R.id.tvPhoneAreaCode).text.toString())
        val code = sendCode(login, "81234567890")
        // The profile is stored after the code is sent but before the login, so the profile fetch
        // made at login finds it.
        standIn.server.profiles["+6281234567890"] = mutableMapOf("nickname" to "Budi", "option_grade" to "SMA")

        // No login button is pressed; typing the code into the field starts the login.
        login.findViewById<TextView>(R.id.etCode).type(code)
        waitFor("the login to finish") { login.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val user = YDUserManager.getInstance(login)
        assertEquals("+6281234567890", user.userId)
        assertTrue(user.loginCookie.isNotEmpty() && user.sessionCookie.isNotEmpty())
        assertEquals("Budi", UserSession.nickname)
        assertEquals("SMA", UserSession.grade)
        assertTrue(LoginChecker.isLoggedIn)
        // The country chosen before login went up with the profile options.
        assertEquals("id", standIn.server.profiles["+6281234567890"]!!["option_country"])
    }

    @Test
    fun firstLoginWithANewNumberShowsTheUserInTheSettingsHeader() {
        UserSession.country = Country.INDONESIA
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Tapping the header while signed out starts LoginActivity for a result from settings.
        settings.findViewById<View>(R.id.login_view).performClick()
        val started = shadowOf(settings).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        login.findViewById<TextView>(R.id.etCode).type(sendCode(login, "81255550123"))
        waitFor("the login to finish") { login.isFinishing }
        // Passing the login's own result code back lets settings refresh its header as it would
        // after a real return.
        shadowOf(settings).receiveResult(started.intent, shadowOf(login).resultCode, null)

        // No profile was set up for this number, so the nickname is whatever the server stored at
        // first login. Only that it is non-empty and shown in the header is checked.
        val nickname = standIn.server.profiles["+6281255550123"]!!["nickname"]!!
        assertTrue(nickname.isNotEmpty())
        assertEquals(nickname, settings.findViewById<View>(R.id.login_view).findViewById<TextView>(R.id.tv_todat).text.toString())
        settings.findViewById<View>(R.id.login_view).performClick()
        // Once the user is signed in, the same header opens the profile instead of the login.
        assertEquals(ProfileActivity::class.java.name, shadowOf(settings).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun wrongCodeIsRefusedAndCanBeTypedAgain() {
        val login = open()
        val code = sendCode(login, "81200000001")
        // Adding one modulo a million and padding to six digits always gives a different six-digit
        // code. For example, 999999 becomes 000000 and 000041 becomes 000042.
        val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        val codeField = login.findViewById<TextView>(R.id.etCode)
        codeField.type(wrong)
        // The code field is disabled while the login runs and enabled again once the code is
        // refused.
        waitFor("the refusal") { codeField.isEnabled }

        assertEquals(login.getString(R.string.checkSocialirInfo), ShadowToast.getTextOfLatestToast())
        // The refused code is cleared so the user can type again.
        assertEquals("", codeField.text.toString())
        assertFalse(login.isFinishing)
        assertFalse(LoginChecker.isLoggedIn)
        // orEmpty makes the assert hold whether userId is null or empty.
        assertEquals("", YDUserManager.getInstance(login).userId.orEmpty())
    }

    @Test
    fun aWrongCodeAfterTheCountdownLeavesResendOpen() {
        val login = open()
        val code = sendCode(login, "81200000002")
        val resend = login.findViewById<TextView>(R.id.btnResend)
        // Sixty-one seconds of main-looper time pass the resend countdown without really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)

        login.findViewById<TextView>(R.id.etCode).type(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        waitFor("the refusal") { login.findViewById<TextView>(R.id.etCode).isEnabled }
        // A refusal after the countdown must not lock resend again.
        assertTrue(resend.isEnabled)
    }

    @Test
    fun aFailedSendOffersResend() {
        // Opening a socket on a free port and closing it at once gives a port where nothing
        // listens, so the send fails to connect.
        val closed = ServerSocket(0).use { it.localPort }
        // With app.server pointing at the closed port, the send from this test fails.
        System.setProperty("app.server", "http://localhost:$closed")
        try {
            val login = open()
            login.loginPhoneField.type("81200000003")
            login.findViewById<TextView>(R.id.btnSendMessage).performClick()
            waitFor("the failure") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.title_error_network) }
            val resend = login.findViewById<TextView>(R.id.btnResend)
            assertEquals(View.VISIBLE, resend.visibility)
            assertTrue(resend.isEnabled)
        } finally {
            // This puts back the rule server's address even on failure, because the system
            // property outlives this test.
            System.setProperty("app.server", standIn.server.address())
        }
    }
}
