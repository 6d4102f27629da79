package jawab.soal.matematika.activity

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.api.StandInServerRule
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.PhotoTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The NPS survey: pick a score from 10 down to 0 and submit it. */
@RunWith(RobolectricTestRunner::class)
class SurveyActivityTest {

    @get:Rule
    val server = StandInServerRule()

    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * The network is captured at construction, before any test changes it, so the After method can
     * put it back.
     */
    private val network = connectivity.activeNetworkInfo

    @Before
    fun clear() = server.server.feedback.clear()

    @After
    fun reconnect() = shadowOf(connectivity).setActiveNetworkInfo(network)

    private fun start() = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()

    /** Taps the row of score at list position (the header is row 0). */
    private fun pick(activity: SurveyActivity, score: String) {
        // Rows from child 1 onward are score TextViews; first throws NoSuchElementException if no
        // laid-out row shows the requested score.
        val list = activity.findViewById<RecyclerView>(R.id.rv_survey)
        // Idling first makes the RecyclerView lay out its rows, so childCount covers the visible
        // ones.
        ShadowLooper.idleMainLooper()
        val row = (1 until list.childCount).map { list.getChildAt(it) as android.widget.TextView }.first { it.text == score }
        row.performClick()
        ShadowLooper.idleMainLooper()
        // isSelected confirms the tap marked the row as the picked score.
        assertTrue(row.isSelected)
    }

    @Test
    fun aPickedScoreIsSubmitted() {
        val activity = start()
        val submit = activity.findViewById<Button>(R.id.btn_submit)
        assertFalse(submit.isEnabled)
        pick(activity, "8")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // The score is sent asynchronously, so waitFor polls the server's list.
        waitFor("the score") { server.server.feedback.isNotEmpty() }
        val sent = server.server.feedback.single()
        assertTrue(sent.path.endsWith("/nps/add"))
        // The app field carries the package name.
        assertEquals("jawab.soal.matematika", sent.field("app"))
        assertEquals("8", sent.field("score"))
        waitFor("the screen to close") { activity.isFinishing }
        assertEquals(activity.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutNetworkNothingIsSentAndTheSurveyStays() {
        val activity = start()
        pick(activity, "9")
        // The network is cut only after a score is picked, so the check that fails is the one made
        // on submit.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<Button>(R.id.btn_submit).performClick()
        // The no-network toast appears at once, on the click itself.
        assertEquals(activity.getString(R.string.No_network_toast), ShadowToast.getTextOfLatestToast())
        // Sleeping and then idling gives any background send time to land, so an empty list means
        // nothing was sent rather than not sent yet.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertTrue(server.server.feedback.isEmpty())
        assertFalse(activity.isFinishing)
    }
}
