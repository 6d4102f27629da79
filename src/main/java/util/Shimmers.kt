/*
 * Shows or hides any number of shimmer placeholders in one call; with no layouts passed, nothing
 * happens.
 */
package util

import com.facebook.shimmer.ShimmerFrameLayout

/** Shows the loading placeholders and starts their shimmer. */
fun startShimmers(vararg layouts: ShimmerFrameLayout) {
    layouts.forEach {
        it.visibility = android.view.View.VISIBLE
        it.startShimmer()
    }
}

/** Stops the shimmer and hides the placeholders. */
fun stopShimmers(vararg layouts: ShimmerFrameLayout) {
    layouts.forEach {
        // The shimmer is stopped before the view is hidden, so no animation keeps running on a
        // view that is gone.
        it.stopShimmer()
        it.visibility = android.view.View.GONE
    }
}
