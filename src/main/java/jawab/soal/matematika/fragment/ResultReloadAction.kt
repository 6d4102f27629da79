/*
 * A callback that also calls the result fragment's refreshAction, the same as ResultRefreshAction.
 */
package jawab.soal.matematika.fragment

class ResultReloadAction(
  private val fragment: SingleQuestionResultFragment
) : () -> Unit {

  override fun invoke() {
    fragment.refreshAction()
  }

}
