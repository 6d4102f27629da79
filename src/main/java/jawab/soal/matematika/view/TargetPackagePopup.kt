/*
 * Popup that shows the target_package_not_install layout, scales in and out with the popup
 * animation style, and is dismissed by touches outside it. The confirm button's click listener is
 * built from this popup and the number 14.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow

import jawab.soal.matematika.R

/**
 * A width of -1 is MATCH_PARENT; the default height converts 295 dp to pixels, e.g. 885 px at
 * density 3.0.
 */
class TargetPackagePopup(val context: Context, width: Int = -1,
    height: Int = (295 * context.resources.displayMetrics.density).toInt(), val targetPackage: String) :
    PopupWindow(width, height) {
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.target_package_not_install, null)
    var locked = false

    init {
        setContentView(this.contentView)
        isOutsideTouchable = true
        isTouchable = true
        // Gives the popup a non-null background, which PopupWindow on older Android versions needs
        // before an outside touch dismisses it.
        setBackgroundDrawable(BitmapDrawable())
        animationStyle = R.style.animation_popwin_scale
        val confirmButton = this.contentView.findViewById<Button>(R.id.confirm_button)
        confirmButton.setOnClickListener(com.applovin.mediation.nativeAds.a_2(this, 14)) // 0xE
    }
}
