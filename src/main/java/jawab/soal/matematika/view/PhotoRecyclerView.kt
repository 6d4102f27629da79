/*
 * Keeps photos and samples itself and hands the same list objects to PhotoAdapter. Every change
 * here is therefore made in place and followed by refresh, which tells the adapter the list
 * changed and redraws. The camera tile opens PhotoSelectDialog, whose two choices go to
 * CameraSelectAction and AlbumSelectAction with this view. The caller's own actions are set
 * through the setOn methods.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jawab.soal.matematika.adapter.PhotoAdapter
import jawab.soal.matematika.dialog.PhotoSelectDialog

/**
 * The picture grid of the feedback forms: a camera tile that offers camera or album, the sample
 * images while no picture is added, then the added pictures, each with a delete button.
 */
class PhotoRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    private val photos = mutableListOf<Uri>()
    private val samples = mutableListOf<Int>()
    private val photoAdapter = PhotoAdapter(context, photos, samples, MAX_PHOTOS)

    /**
     * The live photo list, seen read-only; it changes with every add and delete.
     */
    val list: List<Uri>
        get() = photos

    var sampleRes: List<Int>
        get() = samples
        set(value) {
            // Refilled in place rather than replaced, so the adapter keeps reading the same list.
            samples.clear()
            samples.addAll(value)
            refresh()
        }

    var onAlbumSelect: (() -> Unit)? = null
        private set
    var onCameraSelect: (() -> Unit)? = null
        private set
    private var onItemDelete: (() -> Unit)? = null

    init {
        layoutManager = GridLayoutManager(context, COLUMNS)
        photoAdapter.addPhoto = {
            PhotoSelectDialog(context).apply {
                onCameraSelect = CameraSelectAction(this@PhotoRecyclerView)
                onAlbumSelect = AlbumSelectAction(this@PhotoRecyclerView)
            }.show()
        }
        // position must index photos; the caller's delete listener runs after the grid is
        // refreshed.
        photoAdapter.deleteItem = { position, _ ->
            photos.removeAt(position)
            refresh()
            onItemDelete?.invoke()
        }
        adapter = photoAdapter
    }

    fun setOnAlbumSelect(action: () -> Unit) {
        onAlbumSelect = action
    }

    fun setOnCameraSelect(action: () -> Unit) {
        onCameraSelect = action
    }

    fun setOnItemDelete(action: () -> Unit) {
        onItemDelete = action
    }

    /** Adds a picture while there is room for one; a null uri adds nothing. */
    fun addImage(uri: Uri?) {
        // Once MAX_PHOTOS pictures are added, a fourth is dropped without notice.
        if (uri == null || photos.size >= MAX_PHOTOS) return
        photos.add(uri)
        refresh()
    }

    private fun refresh() {
        photoAdapter.onListChanged()
        photoAdapter.notifyDataSetChanged()
    }

    companion object {
        const val MAX_PHOTOS = 3
        private const val COLUMNS = 3
    }
}
