package jawab.soal.matematika.view

import android.media.MediaPlayer

/**
 * Called when playback ends; parks the frame animation on frame zero.
 */
class PlayCompletionListener(private val popup: DefinitionPopup) : MediaPlayer.OnCompletionListener {

  override fun onCompletion(mp: MediaPlayer) {
    // Stop the frame animation.
    popup.spinnerFrames?.stop()
    popup.spinnerFrames?.selectDrawable(0) // Reset to the first frame.
  }

}
