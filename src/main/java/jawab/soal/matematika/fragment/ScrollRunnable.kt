package jawab.soal.matematika.fragment

class ScrollRunnable(
  private val position: Int,
  private val threshold: Int,
  private val total: Int,
  private val fragment: QuestionBasicFragment
) : Runnable {

  override fun run() {
    with(fragment) {
      // Fires near the start (position <= threshold) or when position is exactly total +
      // threshold, e.g. threshold 2, total 10, position 12.
      if (position <= threshold || total == position - threshold) {
        viewModel.getScrollLiveData().value = 34
      }
    }
  }

}
