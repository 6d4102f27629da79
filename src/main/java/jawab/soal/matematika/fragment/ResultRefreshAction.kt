/*
 * A callback that runs the result fragment's refreshAction when invoked.
 */
package jawab.soal.matematika.fragment

class ResultRefreshAction(
  private val fragment: SingleQuestionResultFragment
) : () -> Unit {

  override fun invoke() {
    fragment.refreshAction()
  }

}
