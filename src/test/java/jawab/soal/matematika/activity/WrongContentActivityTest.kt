package jawab.soal.matematika.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.api.StandInServerRule
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.PhotoTestSupport.pickFromAlbum
import jawab.soal.matematika.activity.PhotoTestSupport.pictureUri
import jawab.soal.matematika.activity.PhotoTestSupport.waitFor
import jawab.soal.matematika.view.PhotoRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import question.QuestionId

/** Reporting a wrong answer, started as the result's "not helpful" sheet starts it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WrongContentActivityTest {

    @get:Rule
    val server = StandInServerRule()

    /** Stands for the answer page, which subscribes to the question-feedback event. */
    class AnswerPage {
        // Question ids in the order their feedback events arrived.
        val ids = mutableListOf<String>()

        @Subscribe
        fun onQuestionFeedback(event: QuestionId) {
            ids += event.questionId
        }
    }

    /**
     * Registered in the initializer, so each test instance subscribes before its activity starts;
     * unregister() removes it again.
     */
    private val answerPage = AnswerPage().also { EventBus.getDefault().register(it) }

    @Before
    fun clear() = server.server.feedback.clear()

    @After
    fun unregister() = EventBus.getDefault().unregister(answerPage)

    // the intent ResultFeedbackDialog builds for "wrong answer"
    private fun start() = Robolectric.buildActivity(WrongContentActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WrongContentActivity::class.java)
            .putExtra("qid", "q42").putExtra("qImgUrl", "https://img.example/q42.jpg").putExtra("type", "NO_HELP"))
        .setup().get()

    @Test
    fun commentAndScreenshotAreReportedAndTheAnswerPageIsTold() {
        val activity = start()
        val comment = activity.findViewById<EditText>(R.id.et_comment)
        comment.setText("Step 2 divides by zero")
        // The counter shows the comment's 22 characters against a limit of 240.
        assertEquals("22/240", activity.findViewById<TextView>(R.id.tv_comment_number).text.toString())
        pickFromAlbum(activity, activity.findViewById<PhotoRecyclerView>(R.id.rv_screenshot), pictureUri("wrong.png"))

        activity.findViewById<Button>(R.id.btn_submit).performClick()
        // Checked right after the click, before any waiting, so the event is posted and delivered
        // during submit, before the network report finishes.
        assertEquals(listOf("q42"), answerPage.ids)
        waitFor("the report") { server.server.feedback.isNotEmpty() }
        val sent = server.server.feedback.single()
        assertTrue(sent.path.endsWith("/api/feedback/question"))
        assertEquals("q42", sent.field("qid"))
        assertEquals("https://img.example/q42.jpg", sent.field("qimgurl"))
        assertEquals("NO_HELP", sent.field("type"))
        // The detail is WRONG_ANSWER even though the type extra is NO_HELP.
        assertEquals("WRONG_ANSWER", sent.field("detail"))
        assertEquals("Step 2 divides by zero", sent.field("content"))
        // Exactly one screenshot is sent, Base64-encoded under the array field base64imgs[].
        val image = Base64.decode(sent.form["base64imgs[]"]!!.single(), Base64.DEFAULT)
        // A width of 40 confirms that the picked picture is the one uploaded.
        assertEquals(40, BitmapFactory.decodeByteArray(image, 0, image.size).width)
        waitFor("the screen to close") { activity.isFinishing }
        assertEquals(activity.getString(R.string.fb_submit_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyCommentIsRefusedAndNothingIsSent() {
        val activity = start()
        val submit = activity.findViewById<Button>(R.id.btn_submit)
        assertFalse(submit.isEnabled)
        // performClick runs the listener even on a disabled button, so the refusal toast must come
        // from the activity's own check.
        submit.performClick()
        assertEquals(activity.getString(R.string.fb_empty_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(answerPage.ids.isEmpty())
        assertTrue(server.server.feedback.isEmpty())
        assertFalse(activity.isFinishing)
    }
}
