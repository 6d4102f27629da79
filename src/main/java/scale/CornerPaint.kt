package scale

import android.content.Context
import android.graphics.Paint

/** The paint the selected frame's corner images are drawn with (smooth scaling, no tint). */
fun getCornerPaint(context: Context): Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
