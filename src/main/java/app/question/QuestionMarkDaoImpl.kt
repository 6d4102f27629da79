/*
 * Implements QuestionMarkDao directly on a RoomDatabase. Reads run a pooled RoomSQLiteQuery and
 * copy each cursor row, column by column, into a QuestionMark. Writes run inside a transaction
 * that commits only when the statement finishes without throwing. Inserts and the single-id delete
 * reuse prebuilt statements, while the multi-id delete builds its SQL on each call.
 */
package app.question

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class QuestionMarkDaoImpl(private val _db: RoomDatabase) : QuestionMarkDao {

    /**
     * Reused by every insert; OR REPLACE overwrites a row with the same id, matching the REPLACE
     * strategy declared on QuestionMarkDao.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<QuestionMark>(_db) {
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `question_mark` (`id`,`imageUrl`,`content`,`answer`,`analysis`,`knowledge`,`markTime`) VALUES (?,?,?,?,?,?,?)"
        }

        // Binds values in the order of the column list above; parameters are 1-based, so id is 1
        // and markTime is 7.
        override fun bind(statement: SupportSQLiteStatement, entity: QuestionMark) {
            if (entity.questionId == null) statement.bindNull(1) else statement.bindString(1, entity.questionId)
            if (entity.imageUrl == null) statement.bindNull(2) else statement.bindString(2, entity.imageUrl)
            if (entity.content == null) statement.bindNull(3) else statement.bindString(3, entity.content)
            if (entity.answer == null) statement.bindNull(4) else statement.bindString(4, entity.answer)
            if (entity.analysis == null) statement.bindNull(5) else statement.bindString(5, entity.analysis)
            if (entity.knowledge == null) statement.bindNull(6) else statement.bindString(6, entity.knowledge)
            statement.bindLong(7, entity.markTime)
        }
    }

    override fun getAll(): ArrayList<QuestionMark> {
        val _sql = "select * from question_mark ORDER BY markTime DESC"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 0)
        _db.assertNotSuspendingTransaction()
        val _cursor = query(_db, _stmt, false, null)
        try {
            // Indexes are looked up by name once, so the loop works whatever the table's column
            // order is; a missing column throws.
            val _col0 = getColumnIndexOrThrow(_cursor, "id")
            val _col1 = getColumnIndexOrThrow(_cursor, "imageUrl")
            val _col2 = getColumnIndexOrThrow(_cursor, "content")
            val _col3 = getColumnIndexOrThrow(_cursor, "answer")
            val _col4 = getColumnIndexOrThrow(_cursor, "analysis")
            val _col5 = getColumnIndexOrThrow(_cursor, "knowledge")
            val _col6 = getColumnIndexOrThrow(_cursor, "markTime")
            // Filled in cursor order, newest first: rows marked at 100 and 200 come back as 200,
            // then 100.
            val _result = ArrayList<QuestionMark>(_cursor.count)
            while (_cursor.moveToNext()) {
                // Starts from the default constructor and overwrites every column field; checked
                // stays false because it is not stored.
                val _item = QuestionMark()
                _item.questionId = _cursor.getString(_col0)
                _item.imageUrl = _cursor.getString(_col1)
                _item.content = _cursor.getString(_col2)
                _item.answer = _cursor.getString(_col3)
                _item.analysis = _cursor.getString(_col4)
                _item.knowledge = _cursor.getString(_col5)
                _item.markTime = _cursor.getLong(_col6)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * setTransactionSuccessful is reached only if the insert returns, so endTransaction commits in
     * that case and rolls back when the insert throws.
     */
    override fun insert(mark: QuestionMark) {
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
            insertionAdapter.insert(mark)
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * Builds the IN list with one placeholder per id and binds the ids from index 1: three ids
     * give IN (?,?,?), bound at 1, 2 and 3.
     */
    override fun deleteByIds(ids: Array<String>) {
        _db.assertNotSuspendingTransaction()
        val _sb = newStringBuilder()
        _sb.append("delete from question_mark where id IN (")
        appendPlaceholders(_sb, ids.size)
        _sb.append(")")
        // Compiled on each call rather than shared, because the placeholder count depends on
        // ids.size.
        val _stmt = _db.compileStatement(_sb.toString())
        var _argIndex = 1
        for (_item in ids) {
            if (_item == null) _stmt.bindNull(_argIndex) else _stmt.bindString(_argIndex, _item)
            _argIndex++
        }
        // The delete commits only when executeUpdateDelete returns without throwing.
        _db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * Single-id delete reused across calls; acquire hands out the compiled statement and release
     * must return it, as deleteById does in finally.
     */
    private val deleteStatement = object : SharedSQLiteStatement(_db) {
        override fun createQuery(): String {
            return "delete from question_mark where id = ?"
        }
    }

    override fun deleteById(id: String) {
        _db.assertNotSuspendingTransaction()
        val _stmt = deleteStatement.acquire()
        if (id == null) _stmt.bindNull(1) else _stmt.bindString(1, id)
        // The outer finally releases the shared statement even if the transaction or the delete
        // throws.
        try {
            _db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                _db.setTransactionSuccessful()
            } finally {
                _db.endTransaction()
            }
        } finally {
            deleteStatement.release(_stmt)
        }
    }

    /**
     * Reads only the first cursor row; since id is the primary key, at most one row can match, and
     * no match gives null.
     */
    override fun getById(id: String): QuestionMark? {
        val _sql = "select * from question_mark where id = ?"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 1)
        _stmt.bindString(1, id)
        _db.assertNotSuspendingTransaction()
        val _cursor = query(_db, _stmt, false, null)
        try {
            val _col0 = getColumnIndexOrThrow(_cursor, "id")
            val _col1 = getColumnIndexOrThrow(_cursor, "imageUrl")
            val _col2 = getColumnIndexOrThrow(_cursor, "content")
            val _col3 = getColumnIndexOrThrow(_cursor, "answer")
            val _col4 = getColumnIndexOrThrow(_cursor, "analysis")
            val _col5 = getColumnIndexOrThrow(_cursor, "knowledge")
            val _col6 = getColumnIndexOrThrow(_cursor, "markTime")
            var _result: QuestionMark? = null
            if (_cursor.moveToFirst()) {
                _result = QuestionMark().apply {
                    this.questionId = _cursor.getString(_col0)
                    imageUrl = _cursor.getString(_col1)
                    content = _cursor.getString(_col2)
                    answer = _cursor.getString(_col3)
                    analysis = _cursor.getString(_col4)
                    knowledge = _cursor.getString(_col5)
                    markTime = _cursor.getLong(_col6)
                }
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Maps the count to a Boolean; with id as the primary key the count is 0 or 1, and a cursor
     * with no rows also gives false.
     */
    override fun existsById(id: String): Boolean {
        val _sql = "select count(*) from question_mark where id = ?"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 1)
        if (id == null) _stmt.bindNull(1) else _stmt.bindString(1, id)
        _db.assertNotSuspendingTransaction()
        val _cursor = query(_db, _stmt, false, null)
        try {
            return if (_cursor.moveToFirst()) {
                _cursor.getInt(0) != 0
            } else {
                false
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }
}
