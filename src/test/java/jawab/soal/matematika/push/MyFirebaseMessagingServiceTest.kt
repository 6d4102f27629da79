/*
 * Robolectric tests of the push messaging service, run against the server of StandInServerRule. A
 * message with both a title and a body posts a notification, and tapping it reopens
 * CameraActivity, which shows the received reward's sheet. A new token is saved to prefs at once.
 * For a signed-in user, the token is also sent to the server with the device time zone and bound
 * to the user's id. The second test covers messages that lack a title or a body, and a token that
 * arrives while signed out. Every test ends by logging out of YDUserManager so a signed-in user
 * never carries into the next one.
 */
package jawab.soal.matematika.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.api.StandInServerRule
import android.widget.Button
import com.evlazo.common.PrefsUtils
import com.google.firebase.messaging.RemoteMessage
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.CameraActivity
import jawab.soal.matematika.dialog.RewardUnlimitedCardDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    /**
     * The rule's server records what it receives: pushTokens maps each token to the time zone sent
     * with it, and last() gives the latest request to a path.
     */
    @get:Rule
    val standIn = StandInServerRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read wraps the NotificationManager shadow as it is at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun logOut() = YDUserManager.getInstance(app).logout()

    /**
     * Builds a data-only RemoteMessage: the title and body travel as data entries, not as a
     * notification payload.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()

    /**
     * The upload is awaited rather than assumed done. The loop polls every 20 ms for up to 5
     * seconds and idles the main looper each round so posted callbacks can run. It returns the
     * time zone stored for the token, or null when the time runs out.
     */
    private fun awaitToken(token: String): String? {
        val end = System.currentTimeMillis() + 5000
        while (standIn.server.pushTokens[token] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return standIn.server.pushTokens[token]
    }

    @Test
    fun pushShowsItsNotificationOpeningTheCameraOnTheRewardAndANewTokenReachesTheServer() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(message("title" to "Your friend joined", "body" to "3 days of unlimited searches"))

        // The service posts its notification under id 0.
        val notification = notifications.getNotification(0)
        assertEquals("Your friend joined", shadowOf(notification).contentTitle)
        assertEquals("3 days of unlimited searches", shadowOf(notification).contentText)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(CameraActivity::class.java.name, open.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP makes the tap reuse an existing camera screen, clearing anything
        // above it, rather than stacking a new one.
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals(1, open.getIntExtra("start_from", 0))
        // push_text is the title and the body joined by one space.
        assertEquals("Your friend joined 3 days of unlimited searches", open.getStringExtra("push_text"))
        // Opened, the camera shows the received reward's sheet.
        PrefsUtils.putBooleanPref("first_camera", false)
        Robolectric.buildActivity(CameraActivity::class.java, open).setup()
        val sheet = ShadowDialog.getLatestDialog() as RewardUnlimitedCardDialog
        sheet.findViewById<Button>(R.id.btnReceive)!!.performClick()
        // Receiving the reward shows the gold added, 0 here, and closes the sheet.
        assertEquals("0 gold added", ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)

        // Signs in user u1, so the token that follows is both uploaded and bound to u1.
        YDUserManager.getInstance(app).update("yd1", "ani", "u1", "pc", "sess", "login", "PHONE", null)
        service.onNewToken("token-42")
        // The token is stored in prefs at once, before any upload finishes.
        assertEquals("token-42", PrefsUtils.getStringPref("key_token", null))
        assertEquals(TimeZone.getDefault().id, awaitToken("token-42"))
        assertEquals("u1", standIn.last("/api/invite/bind").field("userid"))
    }

    @Test
    fun onlyATitledMessageWithABodyIsShownAndOnlyASignedInUsersTokenIsSent() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(message("title" to "No body"))
        service.onMessageReceived(message("body" to "No title"))
        // A message with only a title and one with only a body both post nothing.
        assertEquals(0, notifications.size())

        service.onNewToken("token-signed-out")
        assertEquals("token-signed-out", PrefsUtils.getStringPref("key_token", null))
        // Signed out, the token is still saved but never uploaded or bound. The fixed 200 ms wait
        // only shows that no upload arrived within that time.
        Thread.sleep(200)
        assertNull(standIn.server.pushTokens["token-signed-out"])
        assertTrue(standIn.server.requests.none { it.path.endsWith("/api/invite/bind") })
    }
}
