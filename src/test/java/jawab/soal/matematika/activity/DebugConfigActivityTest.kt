/*
 * Covers the debug settings screens. One screen has switches that drive DebugSettings flags and
 * their stored copies, plus a button that deletes a test invite user through the API. The other
 * dumps remote config, copies the device id and registers a push token. The server rule answers
 * the app's network calls and records their requests, so tests check both the toasts and what
 * reached the server. DebugSettings, AnswerAnalytics and the user manager are process-wide, so the
 * After hook resets every flag, in memory and in store, and logs the user out.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.api.ApiFactory
import app.api.StandInServerRule
import com.evlazo.common.DeviceUtils
import com.evlazo.common.PrefsUtils
import com.google.android.material.switchmaterial.SwitchMaterial
import com.youdao.ydaccount.login.YDUserManager
import debug.DebugSettings
import jawab.soal.matematika.R
import org.junit.After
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import util.chooseByFlag

@RunWith(RobolectricTestRunner::class)
class DebugConfigActivityTest {

    @get:Rule
    val server = StandInServerRule()

    private val users get() = YDUserManager.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun reset() {
        DebugSettings.server = false; DebugSettings.log = false
        DebugSettings.phonePrefix = false; DebugSettings.lockMask = false
        DebugSettings.enabled = false; DebugSettings.disabled = false
        DebugSettings.store.server = false; DebugSettings.store.log = false
        DebugSettings.store.phonePrefix = false; DebugSettings.store.lockMask = false
        AnswerAnalytics.debugEnabled = false
        users.logout()
    }

    /**
     * The server calls finish on background threads and post their toasts, so this idles the main
     * looper between short sleeps. It fails after 15 s, reporting the last toast seen.
     */
    private fun waitForToast(text: String) {
        val deadline = System.currentTimeMillis() + 15000
        while (ShadowToast.getTextOfLatestToast() != text) {
            assertTrue("timed out waiting for \"$text\", last toast ${ShadowToast.getTextOfLatestToast()}", System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun start() = Robolectric.buildActivity(DebugConfigActivity::class.java).setup().visible().get()

    @Test
    fun switchesSetTheDebugFlagsAndTheServerSwitchPicksTheTestServer() {
        // a switch starts from the flag without writing it back
        DebugSettings.lockMask = true
        val activity = start()
        assertTrue(activity.findViewById<SwitchMaterial>(R.id.lock_photo_mask).isChecked)
        // The switch showed the flag, but opening the screen did not write it to prefs.
        assertFalse(PrefsUtils.getBooleanPref("debug_lock_mask", false))

        // chooseByFlag returns its second argument while the server flag is off and its first
        // while it is on.
        assertEquals("https://api.example/", chooseByFlag("http://test.example/", "https://api.example/"))
        activity.findViewById<View>(R.id.server_switch).performClick()
        assertTrue(DebugSettings.server)
        assertTrue(PrefsUtils.getBooleanPref("debug_server", false))
        assertEquals("http://test.example/", chooseByFlag("http://test.example/", "https://api.example/"))
        activity.findViewById<View>(R.id.server_switch).performClick()
        assertEquals("https://api.example/", chooseByFlag("http://test.example/", "https://api.example/"))

        activity.findViewById<View>(R.id.log_switch).performClick()
        // The log switch also turns on AnswerAnalytics debugging.
        assertTrue(DebugSettings.log && AnswerAnalytics.debugEnabled)

        activity.findViewById<View>(R.id.enable).performClick()
        // Enable and disable exclude each other; each click sets one flag and clears the other.
        assertTrue(DebugSettings.enabled && !DebugSettings.disabled)
        activity.findViewById<View>(R.id.disable).performClick()
        assertTrue(!DebugSettings.enabled && DebugSettings.disabled)
    }

    @Test
    fun deletesTheTestInviteUserOnceThenFails() {
        // Seeds the server with an invite for "tester" through the app's own API client, blocking
        // until it is stored.
        ApiFactory.createVipApi().addInvite("tester", "ID", 3, 7, 30, 0, 1).blockingGet()
        // Logs a user in so the delete request has a user id; the request below sends "tester".
        users.update("yd1", "tester", "tester", "p", "s", "l", "phone", null)
        val activity = start()

        activity.findViewById<View>(R.id.submit_test_info).performClick()
        waitForToast("删除成功")
        // The invite is gone from the server, and the last request to the invite path carried the
        // user id.
        assertFalse(server.server.invites.containsKey("tester"))
        assertEquals("tester", server.last("/api/invite/user").field("userid"))

        // The invite no longer exists, so the second click ends in a different toast.
        activity.findViewById<View>(R.id.submit_test_info).performClick()
        waitForToast("删除失败, 请检查网络")
    }

    @Test
    fun moreDebugInfoDumpsRemoteConfigCopiesIdsAndPushesTheToken() {
        val debug = start()
        debug.findViewById<View>(R.id.goto_more_debug_config).performClick()
        val next = shadowOf(debug).nextStartedActivity
        // Built from the intent the first screen started, as the app would open it.
        val more = Robolectric.buildActivity(MoreDebugConfigActivity::class.java, next).setup().visible().get()

        more.findViewById<View>(R.id.fetch_config).performClick()
        waitForToast("拉取成功")
        val dump = more.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // Dump entries are separated by blank lines, so splitting on "\n\n" yields one "key :
        // value" string per entry.
        val lines = dump.requireView().findViewById<TextView>(R.id.tv_config_detail).text.split("\n\n")
        assertTrue(lines.toString(), "invite_ucreward_n3 : 30" in lines)

        more.findViewById<View>(R.id.tv_imei).performClick()
        val clip = more.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping the device-id row copies DeviceUtils.getDeviceId() to the clipboard.
        assertEquals(DeviceUtils.getDeviceId(), clip.primaryClip!!.getItemAt(0).text.toString())

        // push_jwt sends the token stored under "key_token"; the server must record it.
        PrefsUtils.putStringPref("key_token", "push-token-1")
        more.findViewById<View>(R.id.push_jwt).performClick()
        waitForToast("推送jiawtoken通道：成功")
        assertTrue(server.server.pushTokens.containsKey("push-token-1"))
        server.server.pushTokens.remove("push-token-1")
    }

    @Test
    fun fetchingTheConfigTwiceShowsOneDump() {
        val more = Robolectric.buildActivity(MoreDebugConfigActivity::class.java).setup().visible().get()
        // Two clicks before the first fetch returns, then a third after it, must still leave only
        // one dump dialog.
        more.findViewById<View>(R.id.fetch_config).performClick()
        more.findViewById<View>(R.id.fetch_config).performClick()
        waitForToast("拉取成功")
        ShadowLooper.idleMainLooper()
        more.findViewById<View>(R.id.fetch_config).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, more.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().size)
    }
}
