/*
 * Checks the bookmark detail screen, which loads a bookmark by the "id" extra and shows it in a
 * single QuestionBasicFragment. The first test follows the answer page's content, the star that
 * deletes and re-inserts the bookmark, and the image tap that opens ImageActivity. The second
 * feeds the page's web bridge an image-tap event and checks that only the bookmark's own problem
 * and answer images reach AnsweredImageActivity, each tagged with its group. Tables are cleared
 * after each test because the database instance outlives it.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.youdao.jssdk.model.ImageInfo
import jawab.soal.matematika.adapter.AnsweredImagePreviewAdapter
import app.question.QuestionMark
import jawab.soal.matematika.R
import jawab.soal.matematika.db.AppDatabase
import jawab.soal.matematika.fragment.QuestionBasicFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BookmarkDetailActivityTest {

    private val dao get() = AppDatabase.INSTANCE!!.questionMarkDao()

    @After
    fun clear() = AppDatabase.INSTANCE!!.clearAllTables()

    @Test
    fun detailShowsTheAnswerPageTogglesTheBookmarkAndOpensTheImage() {
        // Only content and imageUrl are read back by name below; the fourth argument's text "x =
        // 4" is what the page JSON must carry.
        val mark = QuestionMark("q1", "https://files.example/q1.jpg", "Solve 2x = 8.", "x = 4", "Divide by 2.", "Linear equations", 1L)
        dao.insert(mark)
        val intent = Intent(RuntimeEnvironment.getApplication(), BookmarkDetailActivity::class.java).putExtra("id", "q1")
        val screen = Robolectric.buildActivity(BookmarkDetailActivity::class.java, intent).setup().get()
        // Lets the work the fragment posted to the main thread run before the page is inspected.
        ShadowLooper.idleMainLooper()

        // single() also fails unless exactly one fragment is attached.
        val page = screen.supportFragmentManager.fragments.single() as QuestionBasicFragment
        assertTrue(page.isFromBookmark)
        // The JSON the page receives holds the bookmark's answer text in its "data" string.
        assertTrue(page.mYdkWebProxy!!.buildQuestionJson()["data"].asString.contains("x = 4"))
        // a bookmark's page has no helpful buttons to answer
        assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.referencedGroup).visibility)

        val star = screen.findViewById<View>(R.id.tv_mark)
        // The star starts selected because the bookmark exists.
        assertTrue(star.isSelected)
        // The first click deletes the row; the second re-inserts it with the same content, so the
        // screen keeps the data it loaded rather than needing the row.
        star.performClick()
        assertFalse(dao.existsById("q1"))
        star.performClick()
        assertEquals(mark.content, dao.getById("q1")!!.content)

        screen.findViewById<View>(R.id.iv_image).performClick()
        val image = shadowOf(screen).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        assertEquals(mark.imageUrl, image.getStringExtra("url"))
        // Building ImageActivity from that intent checks that it starts with only the url extra.
        Robolectric.buildActivity(ImageActivity::class.java, image).setup()
    }

    @Test
    fun anImageTappedOnTheAnswerPageOpensTheAnswerImagesWithItsPart() {
        val problem = "https://files.example/p.png"
        val answer = "https://files.example/a.png"
        // The problem and answer fields hold img tags for the two URLs, which is how each tapped
        // image is matched to a group.
        dao.insert(QuestionMark("q2", "", "<img src=\"$problem\">", "<img src=\"$answer\">", "", "", 1L))
        val intent = Intent(RuntimeEnvironment.getApplication(), BookmarkDetailActivity::class.java).putExtra("id", "q2")
        val screen = Robolectric.buildActivity(BookmarkDetailActivity::class.java, intent).setup().get()
        val page = screen.supportFragmentManager.fragments.single() as QuestionBasicFragment

        // what the page's bridge hands on when an image is tapped
        page.mYdkWebProxy!!.onImageInfo(ImageInfo().apply {
            addUrl(problem)
            addUrl(answer)
            addUrl("https://elsewhere.example/x.png")
            current = answer
        })
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(AnsweredImageActivity::class.java.name, next.component!!.className)
        val photos = next.getParcelableArrayListExtra<AnsweredImagePreviewAdapter.PhotoInfo>("key_photos")!!
        // The unmatched third URL is dropped and order is kept: problem first, then answer.
        assertEquals(listOf(problem to "Problem", answer to "Answer"), photos.map { it.url to it.group })

        val viewer = Robolectric.buildActivity(AnsweredImageActivity::class.java, next).setup().get()
        // "2/2" because the current image is the second of the two kept.
        assertEquals("2/2", viewer.findViewById<TextView>(R.id.image_index).text.toString())
        assertTrue(viewer.findViewById<TextView>(R.id.toolbar_title).text.toString().contains("Answer"))
    }
}
