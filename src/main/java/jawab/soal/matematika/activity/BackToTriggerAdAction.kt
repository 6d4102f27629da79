/*
 * Zero-argument callback that calls backToTriggerAd on the given ResultActivity.
 */
package jawab.soal.matematika.activity

class BackToTriggerAdAction(private val activity: ResultActivity): () -> Unit {

    override fun invoke() {
        activity.backToTriggerAd()
    }

}
