/*
 * Photo-screen helpers: one measures the on-screen width of the displayed image, the other opens
 * the OCR screen for a photo URI.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import jawab.soal.matematika.view.PhotoView

object PhotoViewUtils {

    /**
     * Reads the horizontal scale from the image matrix and multiplies the drawable's bounds width
     * by it; e.g. 400 px bounds at scale 1.5 gives 600.
     */
    fun getScaledWidth(photoView: PhotoView): Float {
        if (photoView.drawable != null && photoView.drawable.bounds != null) {
            val drawableWidth = photoView.drawable.bounds.width().toFloat()
            val matrixValues = FloatArray(10)
            photoView.imageMatrix.getValues(matrixValues)
            return drawableWidth * matrixValues[Matrix.MSCALE_X]
        }
        // Without a drawable the width falls back to 720.
        return 720.0f
    }

    fun startOcr(context: Context, photoUri: Uri, options: Bundle?) {
        val ocrIntent = Intent(context, OcrActivity::class.java)
        ocrIntent.putExtra("PHOTO_KEY", photoUri.toString())
        // options may be null; passing 0, 0 to overridePendingTransition disables the animations,
        // which only an Activity can do.
        context.startActivity(ocrIntent, options)
        if (context is Activity) {
            context.overridePendingTransition(0, 0)
        }
    }
}
