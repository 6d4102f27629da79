/*
 * Bottom sheet offering camera, album or cancel. The picked action's callback runs, then the sheet
 * closes.
 */
package jawab.soal.matematika.dialog

import android.content.Context
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import jawab.soal.matematika.R

class PhotoSelectDialog(context: Context) : BottomSheetDialog(context, R.style.ShotDialog) {
    init {
        setContentView(R.layout.camera_photo_dialog)

        // The callbacks are read at click time, so setting them after construction still works. A
        // null callback just closes the sheet.
        findViewById<TextView>(R.id.tv_camera)?.setOnClickListener {
            onCameraSelect?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_album)?.setOnClickListener {
            onAlbumSelect?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    var onCameraSelect: (() -> Unit)? = null
    var onAlbumSelect: (() -> Unit)? = null
}
