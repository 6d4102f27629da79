/*
 * Decides which scanned images are kept and when the scan stops.
 */
package gallery

import album.Album

class DefaultFilterRules(private val controller: AlbumController) : AlbumController.FilterRules {

    private companion object {
        const val MIME_PNG = "png"
        const val MIME_JPEG = "jpeg"
    }

    private val excludedNames: List<String> = listOf("answered-temp.jpg", "answered-ocr-temp.jpg")

    override fun accept(mimeType: String, path: String): Boolean {
        // This is a suffix match on the MIME type, so image/png and image/jpeg pass, while
        // image/jpg or image/webp do not.
        val supportedType = mimeType.endsWith(MIME_PNG) || mimeType.endsWith(MIME_JPEG)
        val excluded = excludedNames.any { path.endsWith(it, ignoreCase = true) }
        return !excluded && supportedType
    }

    override fun hasRoom(albums: List<Album>): Boolean {
        val allPhotos = albums.getOrNull(AlbumController.DEFAULT_ALBUM_INDEX)?.photos?.size ?: 0
        // Allows at most four photos. With 4 already in album 0, hasRoom is false and the scan
        // ends after the current row.
        return allPhotos < 4
    }
}
