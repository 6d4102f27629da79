/*
 * Small view and navigation helpers: density conversions, stub inflation, rounded clipping, and
 * activity starts without a transition. Both start helpers build their intent through
 * intentWithExtras. It copies only String, Int, Boolean and Long values.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewStub
import com.evlazo.common.RoundedOutlineProvider

/** dp to whole pixels, with the system's display density. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Keeps the fraction. At density 2.625, 3 dp gives 7.875 here, while Int.dpToPx truncates it to 7.
 */
fun dpToPxFloat(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

/** Inflates the stub once; a stub that is already inflated (no parent) gives null. */
fun inflateStub(stub: ViewStub): View? = if (stub.parent != null) stub.inflate() else null

/**
 * clipToOutline makes the rounded outline also clip the view's drawing, not just shape its shadow.
 */
fun View.setRoundedOutline(radius: Float) {
    outlineProvider = RoundedOutlineProvider(radius)
    clipToOutline = true
}

/** Starts the activity with no transition, putting each extra pair as a String, Int, Boolean or Long. */
fun Activity.startActivityNoAnimation(cls: Class<*>, vararg extras: Pair<String, Any?>) {
    startActivity(intentWithExtras(this, cls, extras))
    // Passing zero for both animations turns off the transition for the start just made, so this
    // call has to follow startActivity.
    overridePendingTransition(0, 0)
}

/** As startActivityNoAnimation, for a result with requestCode; the context must be an Activity. */
fun Context.startActivityForResultNoAnimation(cls: Class<*>, requestCode: Int, vararg extras: Pair<String, Any?>) {
    // The cast throws ClassCastException when the context is not an Activity.
    val activity = this as Activity
    activity.startActivityForResult(intentWithExtras(this, cls, extras), requestCode)
    activity.overridePendingTransition(0, 0)
}

private fun intentWithExtras(context: Context, cls: Class<*>, extras: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, cls)
    for ((key, value) in extras) {
        // Values of any other type, and null values, match no branch and are dropped without an
        // error.
        when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
        }
    }
    return intent
}

/**
 * The JvmName keeps this from clashing on the JVM with the top-level dpToPxFloat(Int), since both
 * compile to a static method taking an int.
 */
@JvmName("dpToPxFloatOf")
fun Int.dpToPxFloat(): Float = dpToPxFloat(this)
