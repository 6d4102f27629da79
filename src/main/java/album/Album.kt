/*
 * An album is a mutable photo list; the name argument is not stored, and each Photo is an
 * immutable record of one image's metadata.
 */
package album

import android.net.Uri

class Album(
        name: String
) {
    val photos = ArrayList<Photo>()

    data class Photo(
            val name: String,
            val uri: Uri,
            val path: String,
            val time: Long,
            val width: Int,
            val height: Int,
            val orientation: Int,
            val size: Long,
            val duration: Long,
            val type: String
    )
}
