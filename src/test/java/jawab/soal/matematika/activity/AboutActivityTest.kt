/*
 * Robolectric tests of the about screen. The screen shows the app name and version, its terms and
 * privacy links open view intents, and a hidden gesture on the logo opens a debug screen. The
 * gesture test builds raw two-finger touch events and advances the main looper's clock. It checks
 * that taps count only within a time window and that the eighth tap shows a dialog leading to
 * DebugConfigActivity.
 */
package jawab.soal.matematika.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jawab.soal.matematika.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    /**
     * visible() attaches the window, so touch dispatch and dialogs behave as they do on screen.
     */
    private fun start() = Robolectric.buildActivity(AboutActivity::class.java).setup().visible().get()

    private fun text(activity: AboutActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsNameAndVersionAndOpensTermsAndPrivacy() {
        val activity = start()
        assertEquals("[ Jawab Soal Matematika ]", text(activity, R.id.tv_app_name))
        assertEquals("Version 1.9.5", text(activity, R.id.tv_version))

        activity.findViewById<View>(R.id.tv_terms).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://docs.example/inter-web/search-ques/terms.html", terms.dataString)
        activity.findViewById<View>(R.id.tv_privacy_policy).performClick()
        assertEquals("https://docs.example/inter-web/search-ques/privacy.html", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** One tap of a second finger on the view: down, then up. */
    private fun twoFingerTap(view: View) {
        // Two pointers with ids 0 and 1 sit at the same spot, and the pointer count of 2 passed to
        // obtain must match these arrays.
        val props = Array(2) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 10f; y = 10f } }
        for (action in listOf(MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP)) {
            // These index bits name pointer 1 as the one going down or up, which makes each event
            // a second-finger action.
            val index = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
            // Each event is dispatched through the view's own touch handling, as a real touch
            // would be.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action or index, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun eightTwoFingerTapsOnTheLogoOpenTheDebugScreen() {
        val activity = start()
        val logo = activity.findViewById<View>(R.id.iv_logo)
        // seven taps, then the 2 s timer starts the count over
        repeat(7) { twoFingerTap(logo) }
        idle(2100)
        twoFingerTap(logo)
        // A single tap after the reset is not enough to show the dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // Seven more taps make eight since the reset, which is enough to show the dialog.
        repeat(7) { twoFingerTap(logo) }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Confirming starts the debug screen only after a posted step, so the looper is idled
        // briefly before the intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(10)
        assertEquals(DebugConfigActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
