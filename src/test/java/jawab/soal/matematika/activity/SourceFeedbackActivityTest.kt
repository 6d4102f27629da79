package jawab.soal.matematika.activity

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.api.StandInServerRule
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.PhotoTestSupport.pickFromAlbum
import jawab.soal.matematika.activity.PhotoTestSupport.pictureUri
import jawab.soal.matematika.activity.PhotoTestSupport.waitFor
import jawab.soal.matematika.dialog.UploadSourceDialog
import jawab.soal.matematika.view.PhotoRecyclerView
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Uploading a question's source, opened from the "upload the source?" sheet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SourceFeedbackActivityTest {

    @get:Rule
    val server = StandInServerRule()

    /**
     * JUnit builds a new instance for each test, so this registers a fresh subscriber each time;
     * the After method unregisters it so that subscribers from earlier tests do not stay on the
     * default bus and also receive events.
     */
    private val answerPage = WrongContentActivityTest.AnswerPage().also { EventBus.getDefault().register(it) }

    /**
     * feedback is server state that can still hold requests from earlier tests; clearing it lets
     * single() later require exactly one request.
     */
    @Before
    fun clear() = server.server.feedback.clear()

    @After
    fun unregister() = EventBus.getDefault().unregister(answerPage)

    /** The sheet's upload button opens the form for the question. */
    private fun openFromSheet(): SourceFeedbackActivity {
        // A bare Activity hosts the sheet, so the intent the sheet starts can be read from its
        // shadow instead of opening a real screen.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val sheet = UploadSourceDialog(host, "q7", "https://img.example/q7.jpg")
        sheet.show()
        sheet.findViewById<Button>(R.id.btnUpload)!!.performClick()
        // Idling the main looper runs the work the click posted before the dismissal and the
        // started intent are checked.
        ShadowLooper.idleMainLooper()
        assertFalse(sheet.isShowing)
        val intent = shadowOf(host).nextStartedActivity
        // The form is built from that same intent, so the question id and image url given to the
        // sheet can reach the form only through the intent's extras.
        return Robolectric.buildActivity(SourceFeedbackActivity::class.java, intent).setup().get()
    }

    /**
     * sampleRes holds the drawable ids the grid shows as examples for the current source type.
     */
    private fun samples(grid: PhotoRecyclerView) = grid.sampleRes

    @Test
    fun typeTextAndPictureReachTheServer() {
        val activity = openFromSheet()
        val grid = activity.findViewById<PhotoRecyclerView>(R.id.rv_pictures)
        // The form opens on the handbook type, which shows the hint_from label and two handbook
        // samples; tapping rb_customized swaps in one customized sample and its own hint.
        assertEquals(activity.getString(R.string.hint_from), activity.findViewById<TextView>(R.id.tv_from).text.toString())
        assertEquals(listOf(R.drawable.sample_handbook_1, R.drawable.sample_handbook_2), samples(grid))
        activity.findViewById<android.view.View>(R.id.rb_customized).performClick()
        assertEquals(listOf(R.drawable.sample_customized), samples(grid))
        assertEquals(activity.getString(R.string.hint_customized_sample), activity.findViewById<TextView>(R.id.tv_picture_desc).text.toString())
        activity.findViewById<EditText>(R.id.et_information).setText("Worksheet 3, school exam 2024")
        // pickFromAlbum feeds an album result to the form, after which the grid's list holds
        // exactly that one picture.
        pickFromAlbum(activity, grid, pictureUri("sheet.png"))
        assertEquals(1, grid.list.size)

        activity.findViewById<Button>(R.id.submit).performClick()
        // The question id is posted on the bus as soon as submit is tapped, so it can be checked
        // before the upload finishes.
        assertEquals(listOf("q7"), answerPage.ids)
        // The upload finishes asynchronously, so waitFor polls until the server has recorded it.
        waitFor("the upload") { server.server.feedback.isNotEmpty() }
        val sent = server.server.feedback.single()
        assertTrue(sent.path.endsWith("/api/upload/textbook"))
        assertEquals("q7", sent.field("qid"))
        assertEquals("https://img.example/q7.jpg", sent.field("qimgurl"))
        // type and detail carry fixed values that the user never enters; with the customized chip
        // chosen, source is sent as exam.
        assertEquals("NO_HELP", sent.field("type"))
        assertEquals("NOT_QUESTION", sent.field("detail"))
        assertEquals("exam", sent.field("source"))
        assertEquals("Worksheet 3, school exam 2024", sent.field("description"))
        // One picked picture gives exactly one base64imgs[] entry.
        assertEquals(1, sent.form["base64imgs[]"]!!.size)
        waitFor("the screen to close") { activity.isFinishing }
        assertEquals(activity.getString(R.string.upload_sucessfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submitNeedsTextOrAPictureAndDeletingTheLastPictureTakesItAway() {
        val activity = openFromSheet()
        val submit = activity.findViewById<Button>(R.id.submit)
        val grid = activity.findViewById<PhotoRecyclerView>(R.id.rv_pictures)
        assertFalse(submit.isEnabled)
        pickFromAlbum(activity, grid, pictureUri("cover.png"))
        assertTrue(submit.isEnabled)
        // Idling lays out the grid so that a view holder exists for the picked picture's row at
        // adapter position 1.
        ShadowLooper.idleMainLooper()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.iv_cancel).performClick()
        assertTrue(grid.list.isEmpty())
        // Once the only picture is removed and there is no text, submit is disabled again.
        assertFalse(submit.isEnabled)
        // a chosen type stays chosen when tapped again
        activity.findViewById<android.view.View>(R.id.rb_customized).performClick()
        // Tapping an already checked chip a second time leaves it checked rather than clearing the
        // choice.
        activity.findViewById<android.view.View>(R.id.rb_customized).performClick()
        assertEquals(R.id.rb_customized, activity.findViewById<com.google.android.material.chip.ChipGroup>(R.id.cg_type).checkedChipId)
    }

    @Test
    fun thePreselectedHandbookStaysChosenWhenTapped() {
        val activity = openFromSheet()
        // Handbook is chosen when the form opens, and tapping it must not uncheck it.
        activity.findViewById<android.view.View>(R.id.rb_handbook).performClick()
        assertEquals(R.id.rb_handbook, activity.findViewById<com.google.android.material.chip.ChipGroup>(R.id.cg_type).checkedChipId)
    }
}
