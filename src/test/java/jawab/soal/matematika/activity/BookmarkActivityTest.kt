/*
 * Drives the bookmark list screen against the app's database singleton. Each test seeds three
 * bookmarks and starts the screen, then forces the RecyclerView through a fixed 1080x1920 measure
 * and layout so its rows exist as child views. It then reads each row's visible day header. The
 * database lives for the whole process, so the After hook empties every table to keep one test's
 * rows out of the next. The tests cover day grouping, delete mode with single and select-all
 * deletion, how a header moves when a day's first row goes, and how the list reacts to the detail
 * screen's result.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.question.QuestionMark
import jawab.soal.matematika.R
import jawab.soal.matematika.db.AppDatabase
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BookmarkActivityTest {

    /**
     * A getter rather than a stored value, so every use reads the current INSTANCE; the !! fails
     * at once if the app has not created the database.
     */
    private val dao get() = AppDatabase.INSTANCE!!.questionMarkDao()

    @After
    fun clear() = AppDatabase.INSTANCE!!.clearAllTables()

    /**
     * Only the id, the content text and the last argument vary; the last is the time the list
     * orders and groups by, as start() relies on.
     */
    private fun bookmark(id: String, time: Long) = dao.insert(QuestionMark(id, "", "q $id", "a", "b", "k", time))

    private val now = System.currentTimeMillis()
    /**
     * A fixed past day at 10:00 local time; set() keeps the seconds and milliseconds of the moment
     * the test object was built, which does not move the day.
     */
    private val march5 = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 10, 0) }.timeInMillis

    private fun start(): BookmarkActivity {
        bookmark("today1", now)
        // One millisecond older than today1, so both share today's header and today1 comes first;
        // the third bookmark sits alone on its earlier day.
        bookmark("today2", now - 1)
        bookmark("march", march5)
        // setup() runs create, start and resume; visible() attaches the window so views can take
        // clicks.
        val activity = Robolectric.buildActivity(BookmarkActivity::class.java).setup().visible().get()
        layout(activity)
        return activity
    }

    private fun layout(activity: Activity) {
        // Runs work the screen posted to the main thread, such as loading the list, before layout.
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.rv_question)
        // An exact measure and layout makes the RecyclerView bind and attach row views; without it
        // childCount stays 0 and rows() returns nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_question)
        // childCount counts only attached rows, which here is every row because all of them fit in
        // 1920 px.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Each row's day header, or null where the row has none. */
    private fun headers(activity: Activity) = rows(activity).map { row ->
        row.findViewById<TextView>(R.id.tv_day)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    /**
     * A click changes the rows (check boxes, removals), so the list is laid out again before
     * anyone reads them.
     */
    private fun clickMenu(activity: BookmarkActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        layout(activity)
    }

    @Test
    fun bookmarksShowUnderTheirDayNewestFirst() {
        val activity = start()
        // The second row has no header because it shares the first row's day; the third starts a
        // new day.
        assertEquals(listOf("Today", null, "Mar 5, 2024"), headers(activity))
    }

    @Test
    fun deleteTheSelectedRowThenSelectAllAndDeleteTheRest() {
        val activity = start()
        clickMenu(activity, R.id.action_delete)
        // Delete mode shows the bottom bar and a check box on every row.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_delete_bottom).visibility)
        assertTrue(rows(activity).all { it.findViewById<View>(R.id.check_item).visibility == View.VISIBLE })

        // Row 1 is today2, so only that bookmark is deleted.
        rows(activity)[1].findViewById<View>(R.id.check_item).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        layout(activity)
        assertEquals(listOf("today1", "march"), dao.getAll().map { it.questionId })
        // today1 still carries the header, and the older day keeps its own.
        assertEquals(listOf("Today", "Mar 5, 2024"), headers(activity))

        clickMenu(activity, R.id.action_delete)
        activity.findViewById<View>(R.id.tv_all).performClick()
        layout(activity)
        // Select-all marks every row's check box as selected.
        assertTrue(rows(activity).all { it.findViewById<View>(R.id.check_item).isSelected })
        Thread.sleep(250) // a second tap on delete only counts 200 ms after the first
        activity.findViewById<View>(R.id.tv_delete).performClick()
        layout(activity)

        assertEquals(emptyList<QuestionMark>(), dao.getAll())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_delete_bottom).visibility)
        // The cast works only because the empty list shows a single plain TextView row holding the
        // no-bookmark message.
        assertEquals(listOf(activity.getString(R.string.question_no_bookmark)), rows(activity).map { (it as TextView).text.toString() })
    }

    @Test
    fun deletingTheFirstRowMovesItsDayHeaderToTheNext() {
        val activity = start()
        clickMenu(activity, R.id.action_delete)
        // Row 0 is today1, the row that carried the header; after it goes, today2 must show the
        // header itself.
        rows(activity)[0].findViewById<View>(R.id.check_item).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        layout(activity)
        assertEquals(listOf("Today", "Mar 5, 2024"), headers(activity))
    }

    @Test
    fun aRowUnbookmarkedInTheDetailScreenIsDroppedOnReturn() {
        val activity = start()
        // Tapping a row's cover starts the detail screen for a result, passing the bookmark id and
        // the adapter position (1 for the second row).
        rows(activity)[1].findViewById<View>(R.id.cover).performClick()
        val detail = shadowOf(activity).nextStartedActivityForResult
        assertEquals("jawab.soal.matematika.activity.BookmarkDetailActivity", detail.intent.component!!.className)
        assertEquals("today2", detail.intent.getStringExtra("id"))
        assertEquals(1, detail.intent.getIntExtra("position", -1))

        // back from the detail screen with the bookmark kept: the list stays
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null)
        layout(activity)
        assertEquals(listOf("Today", null, "Mar 5, 2024"), headers(activity))

        // the detail screen with its star turned off, then back
        val screen = Robolectric.buildActivity(BookmarkDetailActivity::class.java, detail.intent).setup().get()
        // Turning the star off removes the bookmark, and back then finishes with RESULT_OK.
        screen.findViewById<View>(R.id.tv_mark).performClick()
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The detail's result is delivered with the original request intent, and the list drops
        // the unbookmarked row, leaving two headers.
        shadowOf(activity).receiveResult(detail.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        layout(activity)
        assertEquals(listOf("Today", "Mar 5, 2024"), headers(activity))
    }
}
