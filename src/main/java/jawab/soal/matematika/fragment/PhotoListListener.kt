/*
 * Passes each photo list loaded by the photo controller to the thumbnail fragment's
 * notifyDataSetChanged.
 */
package jawab.soal.matematika.fragment

import jawab.soal.matematika.model.album.controller.PhotoControllerImpl
import java.util.ArrayList

class PhotoListListener<T>(
  private val fragment: ThumbnailPreviewFragment
) : PhotoControllerImpl.PhotosListener<T> {

  override fun onPhotosLoaded(photos: ArrayList<T>) {
    fragment.notifyDataSetChanged(photos)
  }

}
