/*
 * Lets one lambda serve several callback interfaces, including a Play services completion
 * listener; accept and apply route by type to fragment or activity helpers, while onComplete and
 * test call the lambda directly.
 */
package jawab.soal.matematika.activity

import app.remoteconfig.RemoteConfigHolder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import jawab.soal.matematika.fragment.QuestionBasicFragment
import jawab.soal.matematika.fragment.SingleQuestionResultFragment

// One callback wrapper shared by several call sites; [type] selects what each entry point does.
class ResultConsumer(
    @JvmField val type: Int,
    @JvmField val lambda: (Any?) -> Any?
) : nb.b<Any?>, nb.c_2<Any?, Any?>, nb.d_2<Any?>, OnCompleteListener<Any?> {

    override fun accept(t: Any?) {
        when (type) {
            // Type codes without a case here, such as 1 or 5, fall through and call the lambda
            // directly.
            0 -> WrongContentActivity.invokeNextCallback(t, lambda)
            2 -> QuestionBasicFragment.dispatchRewardResult(t, lambda)
            3 -> QuestionBasicFragment.dispatchRewardTick(t, lambda)
            7 -> SingleQuestionResultFragment.invokeQueryResultLambda6(t, lambda)
            8 -> SingleQuestionResultFragment.invokeQueryResultLambda7(t, lambda)
            else -> lambda(t)
        }
    }

    override fun apply(t: Any?): Any? {
        return when (type) {
            1 -> QuestionBasicFragment.invokeWithResult(t, lambda)
            // Type 5 returns the lambda's result cast to if_.a_2; every other type, listed or not,
            // goes to mapQueryResult.
            5 -> lambda(t) as if_.a_2<*>
            else -> SingleQuestionResultFragment.mapQueryResult(t, lambda)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // A failed task is ignored; on success the lambda receives the current remote config, not
        // the task result.
        if (task.isSuccessful) {
            lambda(RemoteConfigHolder.getConfig())
        }
    }

    /**
     * The lambda must return a Boolean, or the cast throws.
     */
    override fun test(t: Any?): Boolean = lambda(t) as Boolean
}
