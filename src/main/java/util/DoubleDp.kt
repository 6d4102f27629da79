package util

import android.content.res.Resources

/** dp (with a fraction) to whole pixels, with the system's display density. */
fun Double.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
