/*
 * Predicate that is true only for Question instances, the one type SuccessStateCast accepts.
 */
package jawab.soal.matematika.activity

import search.ResultItem
import search.Question

object SuccessStateFilter : (ResultItem) -> Boolean {
    override fun invoke(p1: ResultItem): Boolean {
        return p1 is Question
    }

}
