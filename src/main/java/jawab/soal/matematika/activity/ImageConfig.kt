package jawab.soal.matematika.activity

import android.content.res.Resources

/** Size the whole-page photo is decoded and scaled to. */
object ImageConfig {
    /** The screen's width in pixels: the page is shown at one bitmap pixel per screen pixel. */
    val MAX_WIDTH: Int get() = Resources.getSystem().displayMetrics.widthPixels
}
