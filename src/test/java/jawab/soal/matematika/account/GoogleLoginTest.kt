/*
 * Robolectric tests of Google sign-in from the login screen. Tapping the Google entry opens
 * GoogleCallbackActivity, and the test answers its account-chooser request with an account from
 * StandInAccountChooser. The resulting token then goes to the login service that StandInServerRule
 * runs. One test checks that a successful login closes both screens and stores the account. The
 * other makes the server refuse the login and checks that the user stays on the login screen. Each
 * test points the account SDK at the current application first and clears the account state
 * afterwards.
 */
package jawab.soal.matematika.account

import android.app.Activity
import android.content.Intent
import android.view.View
import app.api.StandInServerRule
import com.google.android.gms.auth.api.signin.StandInAccountChooser
import com.youdao.ydaccount.activity.GoogleCallbackActivity
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.LoginActivity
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
import search.LoginChecker

@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {
    /**
     * The rule gives each test its own server, which standIn.last and answeringEvery read and
     * script.
     */
    @get:Rule
    val standIn = StandInServerRule()

    @Before
    fun useApplication() = useThisApplication(RuntimeEnvironment.getApplication())

    @After
    fun reset() = resetAccountState(RuntimeEnvironment.getApplication())

    /** Taps the Google entry and picks the account in the sign-in screen; gives the Google screen. */
    private fun signInWithGoogle(login: LoginActivity): GoogleCallbackActivity {
        login.findViewById<View>(R.id.ivLoginGoogle).performClick()
        // follow asserts that the next started activity is the Google screen and builds it from
        // that intent.
        val google = follow(shadowOf(login).nextStartedActivity, GoogleCallbackActivity::class.java)
        // Play services may start other screens of its own first (none is there to answer them): the
        // sign-in screen is the one started with the activity's request code, 9001.
        var chooser: Intent? = null
        waitFor("the sign-in screen") {
            // Each call pops one started-for-result intent. Intents with other request codes are
            // therefore dropped, and the loop keeps pumping until the one with code 9001 appears.
            shadowOf(google).nextStartedActivityForResult?.let { if (it.requestCode == 9001) chooser = it.intent }
            chooser != null
        }
        // This delivers the chosen account as the result of that request, which lets the Google
        // screen go on with its login.
        shadowOf(google).receiveResult(chooser, Activity.RESULT_OK, StandInAccountChooser.signIn("budi@example.com"))
        return google
    }

    @Test
    fun googleLoginSignsInThroughTheLoginService() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val google = signInWithGoogle(login)

        // The login screen finishing marks the end of the whole chain: the token exchange, the
        // server login and the result.
        waitFor("the login to finish") { login.isFinishing }
        // The login service got the account's ID token and server auth code.
        val sent = standIn.last("/login")
        assertEquals("google", sent.field("acc"))
        // Only the prefix is checked, because the rest of the token comes from
        // StandInAccountChooser.
        assertTrue(sent.field("access_token").startsWith("idtoken-"))
        assertTrue(google.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(YDUserManager.getInstance(login).userId.startsWith("google-"))
        assertEquals("google", YDUserManager.getInstance(login).loginFromType)
    }

    @Test
    fun aLoginTheServiceRefusesClosesTheGoogleScreenAndSaysSo() {
        // the login service refuses the sign-in, with no account and no cookies in its answer
        standIn.answeringEvery("{\"status\":1,\"data\":\"login failed\"}") {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            val google = signInWithGoogle(login)
            waitFor("the Google screen to close") { google.isFinishing }
            assertEquals(login.getString(R.string.checkSocialirInfo), ShadowToast.getTextOfLatestToast())
            // The login screen stays open for another try, and no session was stored.
            assertFalse(login.isFinishing)
            assertFalse(LoginChecker.isLoggedIn)
        }
    }
}
