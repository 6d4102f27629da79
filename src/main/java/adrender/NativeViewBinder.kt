/*
 * Holds, for one placement's self-rendered native ad, the ad's view and its slots. They are filled
 * in after construction: the views start null and clickViews starts empty.
 */
package adrender

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ad.AdConfig
import com.anythink.nativead.api.ATNativePrepareInfo

/**
 * The views of one self-rendered native ad of a placement: its layout, the slots for the icon and
 * main image, the texts, and the views that take the ad's clicks.
 */
class NativeViewBinder(val adConfig: AdConfig) {
    val prepareInfo = ATNativePrepareInfo()
    var view: View? = null
    var mainImageContainer: ViewGroup? = null
    var iconContainer: ViewGroup? = null
    var titleView: TextView? = null
    var descView: TextView? = null
    var ctaView: TextView? = null
    val clickViews: MutableList<View> = mutableListOf()

    /** Null views are skipped. */
    fun addClickViews(vararg views: View?) {
        // Appends to the existing list, so repeated calls add up and the same view can appear
        // twice.
        views.filterNotNullTo(clickViews)
    }
}
