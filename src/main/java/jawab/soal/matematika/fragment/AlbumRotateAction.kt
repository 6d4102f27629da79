/*
 * Rotates the fragment's album drawable to a given angle: it sets the target degrees, adds a
 * listener that later records that angle as the start, then starts the animator.
 */
package jawab.soal.matematika.fragment

import android.animation.ObjectAnimator
import android.graphics.drawable.RotateDrawable

class AlbumRotateAction(
  private val fragment: ThumbnailPreviewFragment
) : (Int) -> Unit {

  override fun invoke(p1: Int) {
    val num = p1.toFloat()
    fragment.centerDrawableOfAlbum?.let {
      it.toDegrees = num
      fragment.albumRotateAnimator?.apply {
        addListener(
          RotateAnimatorListener(
            drawable = it,
            degrees = p1
          )
        )
        start()
      }
    }
  }

}
