/*
 * When the host popup's media player finishes preparing, ends and clears the spinner animator,
 * shows the frame drawable and starts it if present, then starts playback.
 */
package jawab.soal.matematika.view

import android.media.MediaPlayer

internal class AnimationPreparedListener(private val host: DefinitionPopup) : MediaPlayer.OnPreparedListener
{
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        host.spinnerAnimator?.end()
        host.spinnerAnimator = null
        val drawable = host.spinnerFrames
        host.loadingIcon.setImageDrawable(drawable)
        if (drawable != null) {
            drawable.start()
        }
        host.mediaPlayer?.start()
    }
}
