/*
 * Writes QuestionHelpful rows through Room. The adapter's INSERT OR REPLACE statement is bound
 * from the entity and run inside a transaction.
 */
package app.question

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Hand-written Room implementation of QuestionHelpfulDao, in the shape of QuestionMarkDaoImpl.
 */
class HelpfulDao_Impl(private val _db: RoomDatabase) : QuestionHelpfulDao {

    private val insertionAdapter = object : EntityInsertionAdapter<QuestionHelpful>(_db) {
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `question_helpful` (`id`,`type`) VALUES (?,?)"
        }

        override fun bind(statement: SupportSQLiteStatement, entity: QuestionHelpful) {
            // Placeholder order matters: 1 is id and 2 is type, matching the column list in the
            // query.
            statement.bindString(1, entity.id)
            statement.bindLong(2, entity.type.toLong())
        }
    }

    override fun insert(helpful: QuestionHelpful): Long {
        // Room throws here if this is called inside a suspending transaction.
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
            val _result = insertionAdapter.insertAndReturnId(helpful)
            _db.setTransactionSuccessful()
            // Returns the new row id. If the insert throws, success is never marked and
            // endTransaction rolls the work back.
            return _result
        } finally {
            _db.endTransaction()
        }
    }
}
