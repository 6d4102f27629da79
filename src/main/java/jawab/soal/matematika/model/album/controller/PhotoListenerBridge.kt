/*
 * Hands album results to the controller's listener on the activity's UI thread, or drops them when
 * the activity reference is null.
 */
package jawab.soal.matematika.model.album.controller

import album.Album.Photo
import gallery.AlbumController

class PhotoListenerBridge(private val controller: PhotoControllerImpl) :
        AlbumController.AlbumListener {
    override fun onAlbums(photos: ArrayList<Photo>) {
        controller.context?.runOnUiThread(Runnable{
            controller.listener.onPhotosLoaded(photos)
        })
    }
}
