/*
 * Room database holding the question mark and helpful tables, built once as a single shared
 * instance.
 */
package jawab.soal.matematika.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.question.QuestionHelpful
import app.question.QuestionHelpfulDao
import app.question.QuestionMark
import app.question.QuestionMarkDao
import com.evlazo.common.ContextProvider

@Database(entities = [QuestionMark::class, QuestionHelpful::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun questionMarkDao(): QuestionMarkDao
    abstract fun helpfulDao(): QuestionHelpfulDao

    companion object {
        /**
         * Built when the companion first loads. It stays null if ContextProvider has no app
         * context yet at that moment. Queries are allowed on the main thread.
         */
        var INSTANCE = ContextProvider.appContext?.let {
            Room.databaseBuilder(
                it,
                AppDatabase::class.java, "ugotit.db"
            ).allowMainThreadQueries()
                .build()
        }
    }
}
