/*
 * Exercises the app's database through its question-mark and helpful-vote DAOs under Robolectric.
 * The tables are cleared after each test. The tests cover newest-first ordering, replacement on a
 * repeated id, and lookups by id. Deletion is checked for ids taken as values, missing ids and an
 * empty list. Helpful votes must keep one row per question holding the latest type.
 */
package jawab.soal.matematika.db

import app.question.QuestionHelpful
import app.question.QuestionMark
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /**
     * Uses the instance the app sets up, failing at the !! if none exists.
     */
    private val db get() = AppDatabase.INSTANCE!!

    @After
    fun clear() = db.clearAllTables()

    private fun mark(id: String, time: Long, content: String = "q $id") =
        QuestionMark(id, "https://img/$id.jpg", content, "a", "b", "k", time)

    @Test
    fun bookmarksComeNewestFirstAndAMarkedIdIsReplacedNotDoubled() {
        val dao = db.questionMarkDao()
        dao.insert(mark("old", 1_000L))
        dao.insert(mark("new", 3_000L))
        dao.insert(mark("mid", 2_000L))
        // The same id with a later time replaces its row, so the list ordered newest first is old
        // (4000), new (3000), mid (2000).
        dao.insert(mark("old", 4_000L, "edited"))

        val all = dao.getAll()
        assertEquals(listOf("old", "new", "mid"), all.map { it.questionId })
        assertEquals(mark("old", 4_000L, "edited"), all[0])
        assertEquals(mark("mid", 2_000L), dao.getById("mid"))
        assertTrue(dao.existsById("mid"))
        assertFalse(dao.existsById("none"))
        assertNull(dao.getById("none"))
    }

    @Test
    fun deletesRemoveOnlyTheGivenIdsTakenAsValues() {
        val dao = db.questionMarkDao()
        // The id contains quotes and SQL text; only its own row vanishing shows it is bound as a
        // value.
        val odd = "x') or ('1'='1"
        listOf("a", "b", "c", odd).forEachIndexed { i, id -> dao.insert(mark(id, i.toLong())) }

        dao.deleteByIds(arrayOf("a", odd, "missing"))
        // After deleting a, the odd id and a missing id, b (time 1) and c (time 2) remain, newest
        // first.
        assertEquals(listOf("c", "b"), dao.getAll().map { it.questionId })
        dao.deleteById("c")
        assertEquals(listOf("b"), dao.getAll().map { it.questionId })
        // An empty id array deletes nothing.
        dao.deleteByIds(arrayOf())
        assertEquals(listOf("b"), dao.getAll().map { it.questionId })
    }

    @Test
    fun aHelpfulVoteIsKeptOncePerQuestionWithTheLastType() {
        val dao = db.helpfulDao()
        // Insert returns the new row id, positive on success.
        assertTrue(dao.insert(QuestionHelpful("q1", 1)) > 0)
        dao.insert(QuestionHelpful("q2", 1))
        // A second vote for q1 replaces type 1 with 0 instead of adding a row.
        dao.insert(QuestionHelpful("q1", 0))

        db.query("select id, type from question_helpful order by id", null).use {
            // Reads rows until moveToNext() returns false.
            val rows = generateSequence { if (it.moveToNext()) it.getString(0) to it.getInt(1) else null }.toList()
            assertEquals(listOf("q1" to 0, "q2" to 1), rows)
        }
    }
}
