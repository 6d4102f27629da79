package jawab.soal.matematika.fragment

import jawab.soal.matematika.model.viewmodel.MultiQuestionViewModel

class ScrollRunnable(
  private val contentHeight: Int,
  private val viewportHeight: Int,
  private val scrollY: Int,
  private val fragment: QuestionBasicFragment
) : Runnable {

  override fun run() {
    with(fragment) {
      // Fires when the content fits the viewport (contentHeight <= viewportHeight) or when
      // contentHeight is exactly scrollY + viewportHeight, e.g. viewportHeight 2, scrollY 10, contentHeight 12.
      if (contentHeight <= viewportHeight || scrollY == contentHeight - viewportHeight) {
        viewModel.getScrollLiveData().value = MultiQuestionViewModel.CAN_NOT_SCROLL
      }
    }
  }

}
