/*
 * Runnable that inflates the preview-tip stub and makes the inflated view open the try-example
 * guide on click. It also gives that view a background whose level is animated, then passes the
 * view to onReady.
 */
package app.guide

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewStub
import app.drawable.AnimatorEndListener
import app.drawable.LevelDrawable
import util.inflateStub
import com.evlazo.common.scaleDensityToScreen
import com.evlazo.common.setOnClick

class GuideRevealTask(
    private val previewTipStub: ViewStub,
    private val onReady: (View?) -> Unit,
    private val tryExampleStub: ViewStub
) : Runnable {

    override fun run() {
        previewTipStub.scaleDensityToScreen()
        val inflated = inflateStub(previewTipStub)

        inflated?.let { view ->
            view.setOnClick(TryExampleClickHandler(view, tryExampleStub))

            val levelDrawable = LevelDrawable()
            // The level runs from 0 to 10000, the full Drawable level range, every 1500 ms;
            // repeatCount 3 means four plays, about 6 seconds.
            ObjectAnimator.ofInt(levelDrawable, "level", 0, 10000).apply {
                duration = 1500L
                repeatCount = 3
                repeatMode = ObjectAnimator.RESTART
                addListener(AnimatorEndListener(levelDrawable, 0))
                start()
            }
            view.background = levelDrawable
        }

        // onReady is called even when inflation returned null, so callers must handle a null view.
        onReady(inflated)
    }
}
