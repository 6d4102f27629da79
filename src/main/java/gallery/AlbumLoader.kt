package gallery

import album.Album

/**
 * The instance is also the lock PhotoQueryTask holds while it reads the cursor.
 */
class AlbumLoader {

    // Set while a scan is running; clearing it stops the scan early.
    @Volatile
    var running: Boolean = false

    // Single "All Images" album instance reused across scans; its photo list is cleared before each query.
    val allImagesAlbum: Album = Album("All Images")

    // Album list checked against the filter's photo limit during a scan.
    val albums: List<Album> = listOf(allImagesAlbum)

    companion object

    /**
     * The list passed in has the All Images album first.
     */
    interface AlbumsCallback {
        fun onAlbumsLoaded(albums: List<Album>)
    }

}
