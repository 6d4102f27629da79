/*
 * Robolectric tests of the invite-friends bottom sheet, which the camera screen opens as it
 * starts. Each test launches the camera through CameraActivityTest's startCamera and takes the
 * sheet from ShadowDialog.getLatestDialog. The first test follows the invite button to the system
 * chooser, then follows the picked app back through ShareBroadcastReceiver into the analytics log.
 * The second reads the reward slots and the do-not-show-again box, and the third starts with no
 * network. Analytics events are read back from Robolectric's log after a test switches
 * AnswerAnalytics.debugEnabled on, so the After hook must switch it off again.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.CameraActivityTest.Companion.startCamera
import jawab.soal.matematika.appsflyer.ShareBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BottomInviteFriendsDialogTest {

    /**
     * The debug flag lives on AnswerAnalytics, not on this test instance, so it is reset after
     * every test to keep logging from carrying into the next one.
     */
    @After
    fun quiet() {
        AnswerAnalytics.debugEnabled = false
    }

    /**
     * Turns each answered_analyzer log line into a map by splitting on ", " and then at the first
     * colon of each part; e.g. "eventId:a, label:b" gives {eventId=a, label=b}. A part with no
     * colon maps the whole part to itself, and a value that contains ", " is cut into two parts.
     */
    private fun events(): List<Map<String, String>> = ShadowLog.getLogsForTag("answered_analyzer").map { log ->
        log.msg.split(", ").associate { it.substringBefore(':') to it.substringAfter(':') }
    }

    @Test
    fun inviteOpensTheChooserWithTheShareTextAndTheChosenAppIsLogged() {
        AnswerAnalytics.debugEnabled = true
        val camera = startCamera()
        // No tap is needed: the sheet is already the latest dialog once the camera has started.
        val sheet = ShadowDialog.getLatestDialog() as BottomInviteFriendsDialog
        sheet.findViewById<View>(R.id.invite_now)!!.performClick()

        // nextStartedActivity pops the chooser that the invite click started from the camera
        // activity.
        val chooser = shadowOf(camera).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text is a fixed sentence followed by a link, so only its start up to the
        // link's scheme is compared.
        assertTrue(text, text.startsWith("I solve my math homework with this app. Get it here: http"))
        // The link carries what the friend's install gives AttributionListener.
        assertTrue(text, text.contains("invite_ucreward_n3=30"))
        // Inviting closes the sheet before any chooser result comes back.
        assertFalse(sheet.isShowing)
        // At this point the last event is the chooser being shown; the click event is logged only
        // once the pick reaches ShareBroadcastReceiver.
        assertEquals("camera_inviteDialog_systemDialog_show", events().last()["eventId"])

        // The system fills in the app the user picked and sends the callback.
        // (Android 15's createChooser keeps the callback under the chooser-result key.)
        val callback = chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
        val picked = ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")
        // Sending the IntentSender with EXTRA_CHOSEN_COMPONENT merges the picked component into
        // the broadcast it wraps, as the system does after a pick.
        callback.sendIntent(camera, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked), null, null)
        // Robolectric registers no manifest receiver without an intent filter: deliver it as the system would.
        val broadcast = shadowOf(camera.application).broadcastIntents.single()
        // single() also proves that the callback sent exactly one broadcast, and that it is
        // addressed explicitly to ShareBroadcastReceiver.
        assertEquals(ShareBroadcastReceiver::class.java.name, broadcast.component!!.className)
        ShareBroadcastReceiver().onReceive(camera, broadcast)
        val click = events().single { it["eventId"] == "camera_inviteDialog_systemDialog_click" }
        // label holds the picked package, and detail holds the class name with that package cut to
        // a leading dot: com.whatsapp.ContactPicker gives .ContactPicker.
        assertEquals("com.whatsapp", click["label"])
        assertEquals(".ContactPicker", click["detail"])
    }

    @Test
    fun sheetShowsTheInviteProgressWithRemoteConfigDurationsUntilDontShowAgain() {
        val camera = startCamera()
        val sheet = ShadowDialog.getLatestDialog() as BottomInviteFriendsDialog
        assertTrue(sheet.isShowing)
        // Each slot is an included layout, so rewardDuration is looked up inside that slot's view
        // rather than in the whole sheet.
        fun duration(slot: Int) = sheet.findViewById<View>(slot)!!.findViewById<TextView>(R.id.rewardDuration).text.toString()
        assertEquals("+ 3 days", duration(R.id.invite_one))
        assertEquals("+ 7 days", duration(R.id.invite_two))
        assertEquals("+ 1 month", duration(R.id.invite_three))
        // Only three durations are configured, so the fourth slot is hidden rather than left
        // empty.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.invite_four)!!.visibility)
        assertEquals("Friends invited: 0", sheet.findViewById<TextView>(R.id.friends_invited)!!.text.toString())
        assertEquals("Unlimited card remains: 0 day", sheet.findViewById<TextView>(R.id.unlimited_card_remains)!!.text.toString())

        // Ticking do-not-show-again and then dismissing means a second camera start opens no new
        // dialog, so the latest dialog is still this sheet.
        sheet.findViewById<View>(R.id.do_not_show_box)!!.performClick()
        sheet.dismiss()
        startCamera()
        assertEquals(sheet, ShadowDialog.getLatestDialog())
    }

    @Test
    fun offlineTheSheetStaysClosedAndAnUntaggedShareIsNotLogged() {
        val app = RuntimeEnvironment.getApplication()
        // A null active network makes the connectivity manager report the device as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        startCamera()
        // Offline, no dialog is created at all, and the invite_text string is shown as a toast
        // instead.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(app.getString(R.string.invite_text), ShadowToast.getTextOfLatestToast())

        AnswerAnalytics.debugEnabled = true
        val picked = ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")
        // Even with logging on, neither a share with no extra_share_from nor one tagged as coming
        // from AboutActivity logs an event.
        ShareBroadcastReceiver().onReceive(app, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked))
        ShareBroadcastReceiver().onReceive(app, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked).putExtra("extra_share_from", "AboutActivity"))
        assertTrue(events().isEmpty())
    }
}
