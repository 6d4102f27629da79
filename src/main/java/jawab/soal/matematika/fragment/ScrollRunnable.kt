package jawab.soal.matematika.fragment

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
        viewModel.getScrollLiveData().value = 34
      }
    }
  }

}
