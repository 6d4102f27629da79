/*
 * Room row in question_helpful: an integer type keyed by string id.
 */
package app.question

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "question_helpful")
data class QuestionHelpful(@PrimaryKey val id: String, val type: Int)
