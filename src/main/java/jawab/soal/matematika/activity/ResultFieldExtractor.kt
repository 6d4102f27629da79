/*
 * Predicate that returns whether a QuestionMark is checked.
 */
package jawab.soal.matematika.activity

import app.question.QuestionMark

object ResultFieldExtractor : (QuestionMark) -> Boolean {
    override fun invoke(p1: QuestionMark): Boolean {
        return p1.checked
    }

}
