/*
 * Inserts QuestionHelpful rows, replacing same-id rows, and returns the new rowId.
 */
package app.question

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface QuestionHelpfulDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(helpful: QuestionHelpful): Long
}
