/*
 * Casts a ResultItem to Question and throws ClassCastException for any other subtype.
 */
package jawab.soal.matematika.activity

import search.Question
import search.ResultItem

object SuccessStateCast : (ResultItem) -> Question {
    override fun invoke(p1: ResultItem): Question {
        return p1 as Question
    }

}
