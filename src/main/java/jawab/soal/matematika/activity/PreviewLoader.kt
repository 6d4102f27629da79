/*
 * Runs once, after the crop preview has been measured, to load the shared image into it. It first
 * sets the crop overlay's aspect from the activity's rotation, then reads the EXIF orientation
 * from one stream. It decodes the image from two more streams: one for bounds and one downsampled
 * in RGB_565 to about 80% of the preview size, with the factor capped at 4. It then picks a scale
 * type by aspect ratio and turns the bitmap by the EXIF angle before showing it. It reads mUri,
 * ivPreview and imageRotationDegree from the activity, so those must be set before it runs. A
 * failed decode shows a toast and closes the activity.
 */
package jawab.soal.matematika.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView.ScaleType.CENTER_CROP
import android.widget.ImageView.ScaleType.CENTER_INSIDE

import androidx.exifinterface.media.ExifInterface

import com.evlazo.common.ToastUtils

import jawab.soal.matematika.R

/**
 * Load pre-image
 */
class PreviewLoader(
    private val anchorView: View,
    private val activity: CropActivity,
) : Runnable {
    override fun run() {
        val ivPreview = activity.ivPreview
        ivPreview.scaleType = CENTER_CROP
        // Degrees 0 and 180 get a wide, short frame of 0.8 by 0.3, and 90 and 270 get a tall frame
        // of 0.4 by 0.8.
        if (activity.imageRotationDegree % 180 == 0) {
            //横向
            ivPreview.cropOverlayView.setAspectXMajor(0.8f)
            ivPreview.cropOverlayView.setAspectYMajor(0.3f)
        } else {
            //纵向
            ivPreview.cropOverlayView.setAspectXMajor(0.4f)
            ivPreview.cropOverlayView.setAspectYMajor(0.8f)
        }
        val uri = activity.mUri
        val w = anchorView.width
        val h = anchorView.height
        /* Read EXIF data for orientation info */
        var oldExif: androidx.exifinterface.media.ExifInterface? = null
        try {
            // EXIF is read from its own stream because decoding reads the streams through. Any
            // failure is ignored and leaves oldExif null, so the image is shown without rotation.
            activity.contentResolver?.openInputStream(uri)?.apply {
                oldExif = ExifInterface(this)
                try {
                    this.close()
                } catch (ignored: Exception) {
                }
            }
        } catch (ignored: Exception) { }
        val height = h
        val width = w
        /* Decode bitmap with inSampleSize set */
        var srcBitmap: Bitmap? = null

        try {
            val bitmapOptions = BitmapFactory.Options()
            // This first pass fills only outWidth and outHeight and decodes no pixels.
            bitmapOptions.inJustDecodeBounds = true
            activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it,
                null,
                bitmapOptions) }

            // RGB_565 stores two bytes per pixel and has no alpha.
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565
            bitmapOptions.inJustDecodeBounds = false

            val srcHeight = bitmapOptions.outHeight
            val srcWidth = bitmapOptions.outWidth

            //Find the correct scale value.
            val height1 = height * 0.8f
            val width1 = width * 0.8f
            val reqHeight = height1
            val reqWidth = width1
            var inSampleSize = 1

            // For a 1000×2000 preview the target is 800×1600. A 4000×3000 source gives heightRatio
            // round(1.875) = 2 and widthRatio 5, so the factor is 2. A source within the target
            // keeps 1.
            if (srcHeight > reqHeight || srcWidth > reqWidth) {
                val heightRatio = Math.round(srcHeight / reqHeight)
                val widthRatio = Math.round(srcWidth / reqWidth)
                inSampleSize = Math.min(heightRatio, widthRatio)
            }
            inSampleSize = Math.min(inSampleSize, 4)
            bitmapOptions.inSampleSize = inSampleSize

            srcBitmap =
                activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it,
                    null,
                    bitmapOptions) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (srcBitmap == null) {
            ToastUtils.showShortToast(R.string.warning_invalid_image)
            activity.finish()
            return
        } else {
            // The check compares height-to-width ratios before the EXIF turn. A 1000×750 bitmap
            // has a ratio of 0.75, below 2.0 for a 1000×2000 preview, so it is fitted inside
            // rather than cropped.
            if (srcBitmap.height * 1.0f / srcBitmap.width < height * 1.0f / width) {
                ivPreview.scaleType = CENTER_INSIDE
            }
            if (oldExif != null) {
                val matrix = Matrix()
                val orientation =
                    oldExif!!.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                // Only the three pure rotations turn the bitmap; normal, mirrored and other EXIF
                // values map to -1 and the bitmap is shown as decoded.
                val rotationAmount = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> -1
                }

                if (rotationAmount == -1) {
                    ivPreview.setImageBitmap(srcBitmap)
                } else {
                    matrix.postRotate(rotationAmount.toFloat())
                    val rot = Bitmap.createBitmap(srcBitmap,
                        0,
                        0,
                        srcBitmap.width,
                        srcBitmap.height,
                        matrix,
                        true)
                    ivPreview.setImageBitmap(rot)
                    // The decoded source is recycled once the rotated copy exists, because only
                    // the copy is shown.
                    srcBitmap.recycle()
                }
            } else {
                ivPreview.setImageBitmap(srcBitmap)
            }
        }
    }
}
