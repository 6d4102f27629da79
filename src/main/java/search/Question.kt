/*
 * A parsed question that is also a VerifyResult and carries mutable UI state. Favorite status is
 * backed by questionMarkDao. Reading it queries the database once and caches the answer. Setting
 * it inserts or deletes the row and updates the cache.
 */
package search

import com.google.gson.annotations.SerializedName
import jawab.soal.matematika.db.AppDatabase
import app.question.QuestionMark

data class Question(
    @SerializedName("id") val questionId: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("answer") val answer: String = "",
    @SerializedName("analysis") val analysis: String = "",
    @SerializedName("knowledge") val knowledge: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("country") val country: String = ""
) : VerifyResult() {
    var note: String? = null
    var cachedFavorite: Boolean? = null
    var marked = false
    var flagged = false
    var tag = ""

    /**
     * Built on first access, so later note changes are not stored, and the timestamp is that first
     * access time.
     */
    val questionRecord by lazy {
        QuestionMark(
            questionId,
            note ?: "",
            content,
            answer,
            analysis,
            knowledge,
            System.currentTimeMillis()
        )
    }

    var isFavorite: Boolean?
        get() {
            // A missing database yields null, which leaves the cache empty, so the next read
            // queries again.
            if (cachedFavorite == null) {
                cachedFavorite = AppDatabase.INSTANCE?.questionMarkDao()?.existsById(questionId)
            }
            return cachedFavorite
        }
        set(value) {
            // Any value other than true, including null, deletes the row.
            if (value == true) {
                AppDatabase.INSTANCE?.questionMarkDao()?.insert(questionRecord)
            } else {
                AppDatabase.INSTANCE?.questionMarkDao()?.deleteById(questionId)
            }
            cachedFavorite = value
        }

    override fun toString(): String =
        "Question(id=$questionId, content=$content, answer=$answer, analysis=$analysis, knowledge=$knowledge, username=$username, country=$country)"
}
