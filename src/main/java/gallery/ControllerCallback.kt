/*
 * Forwards a finished scan to the controller's listener with the photo list of the album at
 * DEFAULT_ALBUM_INDEX (0); an empty album list or a null listener sends nothing.
 */
package gallery

import album.Album

class ControllerCallback(
        private val controller: AlbumController
) : AlbumLoader.AlbumsCallback {

    override fun onAlbumsLoaded(albums: List<Album>) {
        val index = AlbumController.DEFAULT_ALBUM_INDEX
        val selected = albums.getOrNull(index)
        if (selected != null) {
            val photos: ArrayList<Album.Photo> = selected.photos
            controller.listener?.onAlbums(photos)
        }
    }
}
