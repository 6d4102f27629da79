/*
 * Bottom control for an OCR result that shows one of six states: a scanning label with a spinning
 * icon, a retake or retry button, that button with a progress bar, an original/translated toggle,
 * or nothing. setState stores the state and applyState rebuilds visibility from it, and the action
 * button's click reads the same field to pick its callback. Toggle taps and button clicks go to
 * the optional onAction listener. The loading animator is ended whenever the state leaves LOADING
 * or the view detaches.
 */
package jawab.soal.matematika.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import analytics.AnswerAnalytics
import com.evlazo.common.ViewVisibilityUtils.setGoneAll as gone
import com.evlazo.common.ViewVisibilityUtils.setVisibleAll as visible
import com.evlazo.common.setOnClick
import search.UserSession
import java.util.Locale
import jawab.soal.matematika.R

class OcrMenuSwitch(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class State { LOADING, RETAKE, RETRY, RETRY_LOADING, SWITCH, NONE }
    enum class Item { ORIGINAL, TRANSLATED }
    interface OnActionListener {
        fun onItemSelected(item: Item)
        fun onBackClick()
        fun onTranslateClick()
    }
    private lateinit var tvItemEn: TextView

    private lateinit var tvItemId: TextView

    private lateinit var layoutSwitch: View

    private lateinit var btnAction: Button

    private lateinit var pbLoading: ProgressBar

    private lateinit var tvScanning: TextView

    private lateinit var rlItemEn: RelativeLayout

    private lateinit var rlItemId: RelativeLayout

    /**
     * Optional; with no listener, taps still change the selection and log analytics.
     */
    var onAction: OnActionListener? = null

    /** The switch and the action button: turned upright with the text's orientation. */
    lateinit var icon: View
    lateinit var label: TextView

    /**
     * Starts as LOADING, so the applyState call at the end of init shows the scanning label.
     */
    private var state: State = State.LOADING

    /**
     * Null until the first tap, so the first tap on either item always fires onItemSelected, even
     * on the translated item that init marks as selected.
     */
    private var currentMode: Item? = null

    private var loadingAnimator: ObjectAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_ocr_menu_switch, this)
        tvItemEn = findViewById(R.id.tvItemEn)
        tvItemId = findViewById(R.id.tvItemId)
        layoutSwitch = findViewById(R.id.layoutSwitch)
        btnAction = findViewById(R.id.btnAction)
        pbLoading = findViewById(R.id.pbLoading)
        tvScanning = findViewById(R.id.tvScanning)
        rlItemEn = findViewById(R.id.rlItemEn)
        rlItemId = findViewById(R.id.rlItemId)
        // Exposes the switch container and the action button to callers under these names.
        icon = layoutSwitch
        label = btnAction

        tvItemEn.setOnClick {
            if (currentMode != Item.ORIGINAL) {
                rlItemEn.isSelected = true
                rlItemId.isSelected = false
                currentMode = Item.ORIGINAL
                onAction?.onItemSelected(Item.ORIGINAL)
                AnswerAnalytics.logEvent("translate_ocr_result_switch", "EN")
            }
        }

        // Falls back to "ID" when no target language is configured
        var targetLangCode = UserSession.current().language.uppercase(Locale.getDefault())
        if (targetLangCode.isEmpty()) {
            targetLangCode = "id".uppercase(Locale.getDefault())
        }
        tvItemId.text = targetLangCode

        tvItemId.setOnClick {
            if (currentMode != Item.TRANSLATED) {
                rlItemEn.isSelected = false
                rlItemId.isSelected = true
                currentMode = Item.TRANSLATED
                onAction?.onItemSelected(Item.TRANSLATED)
                // Reads the session language again at click time, without the fallback used for
                // the label.
                AnswerAnalytics.logEvent(
                    "translate_ocr_result_switch",
                    UserSession.current().language.uppercase(Locale.getDefault())
                )
            }
        }

        // Shows the translated item as selected from the start, while currentMode stays null.
        rlItemEn.isSelected = false
        rlItemId.isSelected = true

        // Only RETAKE goes back for a new photo; RETRY and RETRY_LOADING both translate again.
        btnAction.setOnClick {
            if (state == State.RETAKE) {
                onAction?.onBackClick()
            } else {
                onAction?.onTranslateClick()
            }
        }

        applyState()
    }

    fun setState(state: State) {
        this.state = state
        applyState()
    }

    fun applyState() {
        when (state) {
            State.LOADING -> {
                gone(layoutSwitch, btnAction, pbLoading)

                visible(tvScanning)

                // compoundDrawables is ordered left, top, right, bottom, so index 1 is the top
                // drawable; if it is not a layer list whose second layer rotates, no spinner runs
                // but the label still shows.
                val layerDrawable = tvScanning.compoundDrawables[1] as? LayerDrawable
                val rotateDrawable = layerDrawable?.getDrawable(1)
                if (rotateDrawable is RotateDrawable) {
                    // Hidden until the first animation frame sets its alpha.
                    rotateDrawable.alpha = 0
                    // Level 0 to 10000 covers the drawable's full rotation range once per 800 ms,
                    // and alpha follows it, e.g. level 5000 gives 5000 × 0.0255 = 127, so each
                    // turn fades in from clear to opaque and then restarts.
                    val animator = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000).apply {
                        duration = 800
                        repeatCount = ObjectAnimator.INFINITE
                        interpolator = LinearInterpolator()
                        addUpdateListener { valueAnimator ->
                            val value = valueAnimator.animatedValue as Int
                            rotateDrawable.alpha = (value * (255f / 10000f)).toInt()
                        }
                    }
                    // A spinner already running (LOADING set again) ends before this one replaces it.
                    loadingAnimator?.end()
                    loadingAnimator = animator
                    // Start the spinner once the main thread is idle
                    Looper.myQueue().addIdleHandler {
                        loadingAnimator?.start()
                        false
                    }
                }
            }

            State.RETAKE -> {
                gone(layoutSwitch, pbLoading, tvScanning)
                visible(btnAction)
                btnAction.setText(R.string.ocr_retake)
            }

            State.RETRY -> {
                gone(layoutSwitch, pbLoading, tvScanning)
                visible(btnAction)
                btnAction.setText(R.string.ocr_retry)
            }

            State.RETRY_LOADING -> {
                gone(layoutSwitch, tvScanning)
                visible(btnAction, pbLoading)
                // The button stays visible but blank while the progress bar shows.
                btnAction.text = ""
            }

            State.SWITCH -> {
                gone(btnAction, pbLoading, tvScanning)
                visible(layoutSwitch)
            }

            State.NONE -> {
                gone(layoutSwitch, btnAction, pbLoading, tvScanning)
            }
        }

        // Any state other than LOADING stops the infinite spinner and drops it.
        if (state != State.LOADING) {
            loadingAnimator?.end()
            loadingAnimator = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadingAnimator?.end()
        loadingAnimator = null
    }
}
