package gallery

import album.Album

class AlbumController(val listener: AlbumListener?) {

    companion object {
        /**
         * Index of the All Images album in the loader's list; the callback and the filter read
         * this slot.
         */
        const val DEFAULT_ALBUM_INDEX = 0
    }

    interface AlbumListener {
        fun onAlbums(photos: ArrayList<Album.Photo>)
    }

    /**
     * accept is checked for each row; hasRoom is checked after each row, and false stops the scan.
     */
    interface FilterRules {
        fun accept(mimeType: String, path: String): Boolean
        fun hasRoom(albums: List<Album>): Boolean
    }

    // Album data holder and lock provider.
    val loader: AlbumLoader by lazy { AlbumLoader() }

    // Bridge object that forwards loader results back to controller callbacks.
    val callbackAdapter: ControllerCallback by lazy { ControllerCallback(this) }

    // Skips the app's own temp images and limits how many photos are collected.
    val photoFilter: DefaultFilterRules by lazy { DefaultFilterRules(this) }
}
