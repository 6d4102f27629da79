/*
 * Lets DiffUtil match question marks by their question id, then detect content changes through
 * data-class equality.
 */
package jawab.soal.matematika.adapter

import androidx.recyclerview.widget.DiffUtil

import app.question.QuestionMark

class ItemDiffCallback : DiffUtil.ItemCallback<QuestionMark>() {
    override fun areItemsTheSame(oldItem: QuestionMark, newItem: QuestionMark): Boolean = oldItem.questionId == newItem.questionId
    override fun areContentsTheSame(oldItem: QuestionMark, newItem: QuestionMark): Boolean = oldItem == newItem
}
