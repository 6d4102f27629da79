/*
 * Robolectric tests that a signed-in account survives a process restart. After a phone sign-in,
 * the YDUserManager singleton is dropped by reflection, so the next getInstance reads the account
 * from the preferences again. The first test then checks the session with the server: it expects
 * the kept persist cookie to be sent and a new login cookie to come back. The second test writes
 * an account record in an older JSON form straight into the preferences and checks that the user
 * id and user name are read separately.
 */
package jawab.soal.matematika.account

import android.app.Activity
import app.api.StandInServerRule
import com.youdao.ydaccount.login.YDLoginManager
import com.youdao.ydaccount.login.YDUserManager
import com.youdao.ydaccount.utils.LoginPrefUtil
import jawab.soal.matematika.activity.CameraActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import search.UserSession

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Before
    fun useApplication() = useThisApplication(RuntimeEnvironment.getApplication())

    @After
    fun reset() = resetAccountState(RuntimeEnvironment.getApplication())

    /** As a new process would: the stored account is read again from the preferences. */
    private fun restartAccount(activity: Activity): YDUserManager {
        // Setting the private static sManager to null makes the next getInstance build a new
        // manager. The field name must match the SDK class, or getDeclaredField throws.
        YDUserManager::class.java.getDeclaredField("sManager").apply { isAccessible = true }.set(null, null)
        return YDUserManager.getInstance(activity)
    }

    @Test
    fun sessionIsKeptAcrossRestartsAndChecksWithTheServer() {
        val host = Robolectric.buildActivity(CameraActivity::class.java).get()
        // The profile is stored first, so the sign-in fills in the nickname checked after the
        // restart.
        standIn.server.profiles["+6281277770000"] = mutableMapOf("nickname" to "Sari")
        signInByPhone(host, standIn.server, "+6281277770000")
        val before = YDUserManager.getInstance(host)
        // The cookies are taken before the restart, to compare with what the new manager reads.
        val pc = before.persistCookie
        val login = before.loginCookie

        val after = restartAccount(host)
        assertEquals("+6281277770000", after.userId)
        assertEquals(pc, after.persistCookie)
        assertEquals(login, after.loginCookie)
        assertEquals("Sari", UserSession.nickname)

        // The kept DICT-PC still names a session on the server, which hands out fresh cookies.
        var checked: String? = null
        // Each listener branch stores a different word, so the assert below names which outcome
        // came back.
        YDLoginManager.getInstance(host).isLogin(object : YDLoginManager.CookieListener {
            override fun onSuccess() { checked = "ok" }
            override fun onFailureAndLoggedIn() { checked = "failed, logged in" }
            override fun onFailure() { checked = "failed" }
        })
        waitFor("the session check") { checked != null }
        assertEquals("ok", checked)
        // A changed login cookie shows that the check replaced it with one from the server.
        assertNotEquals(login, YDUserManager.getInstance(host).loginCookie)
        // This ties the fresh cookies to a session-check request that carried the stored persist
        // cookie.
        assertTrue(standIn.server.requests.any { it.path.endsWith("/co/cq") && it.headers["dict-pc"] == pc })
    }

    @Test
    fun anOldFormatAccountKeepsItsUserNameAndIdApart() {
        val host = Robolectric.buildActivity(CameraActivity::class.java).get()
        // The preference helper must point at this context before the write, as useThisApplication
        // arranges.
        LoginPrefUtil.init(host)
        // This writes the old layout, with separate user_id and user_name keys, under the account
        // key; the record is then read through a restarted manager.
        LoginPrefUtil.putString("com.youdao.account_info",
            """{"user_id":"id-42","user_name":"name-42","persist_cookie":"pc","session_cookie":"s","login_cookie":"l"}""")
        val user = restartAccount(host)
        assertEquals("id-42", user.userId)
        assertEquals("name-42", user.userName)
        assertEquals("s", user.sessionCookie)
    }
}
