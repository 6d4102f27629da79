/*
 * Base ViewGroup for VIP layouts. Every view accessor returns null unless a subclass overrides it,
 * so callers must handle any of these views being absent.
 */
package jawab.soal.matematika.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

abstract class AbsVipLayout (context:Context):ViewGroup(context) {
    open val btnClose:View?
        get() = null

    open val btnTryFree:TextView?
        get() = null

    open val btnTerms:TextView?
        get() = null

    open val btnRestore:TextView?
        get() = null

    open val progressBar:ProgressBar?
        get() = null

    open val tvPrice:TextView?
        get() = null


}
