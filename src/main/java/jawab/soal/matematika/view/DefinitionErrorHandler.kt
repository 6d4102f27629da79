package jawab.soal.matematika.view

class DefinitionErrorHandler(private val popup: DefinitionPopup) : (Any) -> Unit {

  override fun invoke(it: Any) {
    // Every failure shows the no-network state. A non-Throwable argument throws here.
    val throwable = it as Throwable
    popup.showNoNetworkState()
  }

}
