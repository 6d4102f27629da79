/*
 * Wraps a Bitmap in a Binder so it can go wherever a Binder is accepted.
 */
package app.bitmap

import android.graphics.Bitmap
import android.os.Binder

class BitmapBinder(val bitmap: Bitmap) : Binder()
