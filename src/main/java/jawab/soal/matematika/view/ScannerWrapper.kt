/*
 * ScannerWrapper pairs a bar view with the photo's rotation. The bar view animates itself once
 * startScan is called, and stops on stopScan or when it leaves the window.
 */
package jawab.soal.matematika.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import util.dpToPxFloat

/**
 * The scanning bar laid over the whole-page photo while it is searched; the caller places and
 * turns the bar to the photo by rotationDegree.
 */
class ScannerWrapper(activity: Activity, val rotationDegree: Int) {
    val scannerBar = ScannerBarView(activity)
}

/** A line that sweeps from the top to the bottom of the view and again while scanning. */
class ScannerBarView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1E88E5")
        strokeWidth = 3.dpToPxFloat()
    }
    private var progress = 0f
    /**
     * progress runs from 0 to 1 in 1.5 s and restarts at 0, so the line jumps back to the top on
     * each pass.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    fun startScan() {
        // Repeated calls do not restart the sweep from the top.
        if (!animator.isStarted) animator.start()
    }

    fun stopScan() {
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        // In a view 1000 px tall, progress 0.25 draws the line at y 250.
        val y = height * progress
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }
}
