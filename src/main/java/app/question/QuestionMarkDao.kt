/*
 * Room queries for marked questions in question_mark: list newest markTime first, insert or
 * replace by id, delete one or several ids, fetch one, and count the matches for an id.
 */
package app.question

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface QuestionMarkDao {

    @Query("select * from question_mark ORDER BY markTime DESC")
    fun getAll(): ArrayList<QuestionMark>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(mark: QuestionMark)

    @Query("delete from question_mark where id IN (:ids)")
    fun deleteByIds(ids: Array<String>)

    @Query("delete from question_mark where id = :id")
    fun deleteById(id: String)

    /**
     * Gives null when no row has that id.
     */
    @Query("select * from question_mark where id = :id")
    fun getById(id: String): QuestionMark?

    @Query("select count(*) from question_mark where id = :id")
    fun existsById(id: String): Boolean
}
