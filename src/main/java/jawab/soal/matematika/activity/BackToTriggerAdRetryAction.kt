/*
 * Zero-argument retry callback making the same backToTriggerAd call on ResultActivity.
 */
package jawab.soal.matematika.activity

class BackToTriggerAdRetryAction(private val activity: ResultActivity): () -> Unit {

    override fun invoke() {
        activity.backToTriggerAd()
    }

}
