package jawab.soal.matematika.view

import io.reactivex.functions.Consumer

class DefinitionErrorHandler(private val popup: DefinitionPopup) : Consumer<Throwable> {

  override fun accept(it: Throwable) {
    // Every failure shows the no-network state.
    popup.showNoNetworkState()
  }

}
