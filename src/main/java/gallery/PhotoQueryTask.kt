/*
 * Scans MediaStore images, newest first, into the loader's shared All Images album and then hands
 * that album to the callback. The whole scan holds the loader's monitor, so two tasks never fill
 * the album at the same time; the callback runs after the lock is released. The filter decides for
 * each row whether an image is kept and, through hasRoom, when the scan stops. Clearing
 * loader.running from elsewhere also ends the scan after the current row.
 */
package gallery

import album.Album
import android.content.ContentUris
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.evlazo.common.ContextProvider
import java.io.File

class PhotoQueryTask(
    private val loader: AlbumLoader,
    private val filter: AlbumController.FilterRules,
    private val callback: AlbumLoader.AlbumsCallback?
) : () -> Unit {

    override fun invoke() {
        synchronized(loader) {
            loader.running = true
            // The album is reused, so old results are dropped before each scan, and anyone holding
            // its list sees it emptied.
            loader.allImagesAlbum.photos.clear()

            // Column order matters: the reads below use indexes 0 to 8 in this order.
            val columns = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.ORIENTATION
            )
            // With no context the query is skipped, and the callback still gets the emptied album.
            val context = ContextProvider.appContext
            val contentResolver = context?.contentResolver
            if (contentResolver != null) {
                // Sorted by DATE_MODIFIED descending, so the photo limit keeps the most recent
                // images.
                val cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
                )
                cursor?.use {
                    if (!loader.running) return@use
                    if (it.moveToFirst()) {
                        loop@ do {
                            try {
                                val id = it.getLong(0)
                                val path = it.getString(1) ?: ""
                                val name = it.getString(2) ?: ""
                                val dateModified = it.getLong(3)
                                val mimeType = it.getString(4) ?: ""
                                val size = it.getLong(5)
                                // continue jumps to the while condition, so skipped rows still
                                // advance the cursor and still check running.
                                if (!filter.accept(mimeType, path)) continue@loop
                                val file = File(path)
                                // Rows whose DATA path is missing or is not a regular file on disk
                                // are skipped.
                                if (!file.isFile) continue@loop

                                var width = it.getInt(6)
                                var height = it.getInt(7)
                                // When MediaStore has no size, only the header is decoded to read
                                // dimensions; a failed decode leaves -1.
                                if (width == 0 || height == 0) {
                                    val options = BitmapFactory.Options()
                                    options.inJustDecodeBounds = true
                                    BitmapFactory.decodeFile(path, options)
                                    width = options.outWidth
                                    height = options.outHeight
                                }

                                val orientation = it.getInt(8)
                                val adjustedWidth: Int
                                val adjustedHeight: Int
                                // Swaps the sides for rotated images; for example, a stored
                                // 4000×3000 image with orientation 90 becomes width 3000 and
                                // height 4000.
                                if (orientation == 90 || orientation == 270) {
                                    adjustedWidth = height
                                    adjustedHeight = width
                                } else {
                                    adjustedWidth = width
                                    adjustedHeight = height
                                }

                                val uri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.getContentUri("external"), id
                                )
                                // Duration is 0 because only still images are queried.
                                val photo = Album.Photo(
                                    name, uri, path, dateModified, adjustedWidth, adjustedHeight,
                                    orientation, size, 0L, mimeType
                                )
                                loader.allImagesAlbum.photos.add(photo)
                            } catch (e: Exception) {
                                // A bad row is logged and skipped, and the loop goes on with the
                                // next one.
                                e.printStackTrace()
                            }

                            // Not reached for rows skipped by continue, but the album only grows
                            // on kept rows, so the limit still holds.
                            if (!filter.hasRoom(loader.albums)) {
                                loader.running = false
                            }
                        } while (it.moveToNext() && loader.running)
                    }
                }
            }
        }

        // Called after the lock is released, even when no query ran, with a one-element list
        // around the shared album.
        callback?.onAlbumsLoaded(listOf(loader.allImagesAlbum))
    }
}
