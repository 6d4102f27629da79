// Stand-in for the device camera: where CameraX has no camera to bind (as under Robolectric), the
// camera screen's shutter takes its picture from here, a plain white page with one line of text.
package camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.File

object StandInCamera {
    fun takePicture(file: File) {
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawText("2x + 3 = 11", 240f, 640f, Paint().apply { color = Color.BLACK; textSize = 48f })
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bitmap.recycle()
    }
}
