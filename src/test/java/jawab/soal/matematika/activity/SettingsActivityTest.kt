/*
 * Checks the settings screen under Robolectric. start() builds the screen visible and lays out its
 * list at 1080×1920 so its rows exist as children. row() reads those children by index, which
 * matches the row position only while nothing has scrolled. Login state comes from the account
 * manager singleton and UserSession.nickname; logIn sets it and the After method undoes it.
 * Navigation is checked from the intents Robolectric records, and result codes are fed back to the
 * screen with receiveResult.
 */
package jawab.soal.matematika.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import search.UserSession

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * A getter, so each use asks getInstance for the manager of the current application.
     */
    private val users get() = YDUserManager.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun logOut() {
        // Logging out and clearing the nickname keep a logged-in state from reaching the next
        // test.
        users.logout()
        UserSession.nickname = ""
    }

    private fun logIn(nickname: String) {
        // Fills the manager with a fixed user so it reports a login, then sets the nickname
        // separately.
        users.update("yd1", "ana", "u1", "persist", "session", "login", "phone", null)
        UserSession.nickname = nickname
    }

    private fun start(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        // Pending looper tasks run first. The explicit measure and layout then give the list a
        // real size under Robolectric, so it creates its row views.
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.rv_settings)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return activity
    }

    /**
     * getChildAt counts laid-out children, so index equals row position only for an unscrolled
     * list.
     */
    private fun row(activity: SettingsActivity, index: Int): View =
        activity.findViewById<RecyclerView>(R.id.rv_settings).getChildAt(index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun cameraSettingsButtonOpensSettings() {
        val camera = CameraActivityTest.startCamera()
        camera.ivSettings.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachRowOpensItsScreen() {
        val activity = start()
        val titles = (0 until 6).map { text(row(activity, it), R.id.tv_title) }
        assertEquals(listOf("Invite friends", "Bookmarks", "Feedback", "FAQ", "Survey", "About"), titles)
        // only the invite row explains itself, with the reward of remote config's invite_ucreward_n3 (30 days)
        assertEquals("Invite a friend and get 1 month of unlimited searches", text(row(activity, 0), R.id.tv_explanation))
        assertEquals("", text(row(activity, 1), R.id.tv_explanation))

        val screens = listOf("BookmarkActivity", "FeedbackActivity", "FaqActivity", "SurveyActivity", "AboutActivity")
        // Rows 1 to 5 each start one screen. nextStartedActivity removes the intent it returns, so
        // each assertion sees only its own row's start.
        screens.forEachIndexed { i, screen ->
            row(activity, i + 1).performClick()
            assertEquals("jawab.soal.matematika.activity.$screen", shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // the invite row shows the invite-progress sheet, without its "don't show again" box
        row(activity, 0).performClick()
        // The invite row opens a dialog rather than a screen, so the latest dialog is taken and
        // its do-not-show box must be gone.
        val sheet = ShadowDialog.getLatestDialog() as jawab.soal.matematika.dialog.BottomInviteFriendsDialog
        assertTrue(sheet.isShowing)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.do_not_show_box)!!.visibility)
    }

    @Test
    fun aRowShownInTheInviteRowsRecycledViewHasNoExplanation() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.rv_settings)
        // The height of row 1 sets a viewport one row high. Each of six rounds records the title
        // and explanation of every visible child and then scrolls by one row, so all six rows pass
        // through reused views.
        val height = row(activity, 1).height
        // a list one row high: each row scrolled off is recycled for a later one
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
        val shown = mutableMapOf<String, String>()
        repeat(6) {
            for (i in 0 until list.childCount) shown[text(list.getChildAt(i), R.id.tv_title)] = text(list.getChildAt(i), R.id.tv_explanation)
            list.scrollBy(0, height)
        }
        // All six titles were seen and only Invite friends had a non-empty explanation. A view
        // reused after showing the invite row must therefore lose that text.
        assertEquals(6, shown.size)
        assertEquals(listOf("Invite friends"), shown.filterValues { it.isNotEmpty() }.keys.toList())
    }

    @Test
    fun headerLeadsToLoginWhenLoggedOutAndToTheProfileWhenLoggedIn() {
        val loggedOut = start()
        val header = loggedOut.findViewById<View>(R.id.login_view)
        // Logged out, the header reads Log in and starts LoginActivity for a result with request
        // code 4.
        assertEquals("Log in", text(header, R.id.tv_todat))
        header.performClick()
        val login = shadowOf(loggedOut).nextStartedActivityForResult
        assertEquals("jawab.soal.matematika.activity.LoginActivity", login.intent.component!!.className)
        assertEquals(4, login.requestCode)

        logIn("Ana")
        // After logIn a second screen is built. Its header shows the nickname and points, and it
        // starts ProfileActivity with request code 3.
        val loggedIn = start()
        val userHeader = loggedIn.findViewById<View>(R.id.login_view)
        assertEquals("Ana", text(userHeader, R.id.tv_todat))
        assertEquals("Total 0 points", text(userHeader, R.id.tv_retrieved))
        userHeader.performClick()
        val profile = shadowOf(loggedIn).nextStartedActivityForResult
        assertEquals("jawab.soal.matematika.activity.ProfileActivity", profile.intent.component!!.className)
        assertEquals(3, profile.requestCode)
    }

    @Test
    fun loggingOutInTheProfileStartsOverAtWelcome() {
        logIn("Ana")
        val activity = start()
        activity.findViewById<View>(R.id.login_view).performClick()
        val profile = shadowOf(activity).nextStartedActivityForResult
        // Robolectric records a start for result in both of its lists, so the plain list is
        // drained too. Otherwise the assertNull below would find the profile intent.
        shadowOf(activity).nextStartedActivity

        // a profile edit (101) only refreshes the header
        users.logout()
        shadowOf(activity).receiveResult(profile.intent, 101, null)
        assertEquals("Log in", text(activity.findViewById(R.id.login_view), R.id.tv_todat))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Result 100 starts WelcomeActivity with start_from 17 and finishes the settings screen.
        shadowOf(activity).receiveResult(profile.intent, 100, null)
        val welcome = shadowOf(activity).nextStartedActivity
        assertEquals("jawab.soal.matematika.activity.WelcomeActivity", welcome.component!!.className)
        assertEquals(17, welcome.getIntExtra("start_from", -1))
        assertTrue(activity.isFinishing)
    }
}
