package hd

import android.text.style.TabStopSpan

/** Puts the tab stop at the given width in pixels. */
class TabWidthSpan(width: Int) : TabStopSpan.Standard(width)
