/*
 * Holds the switch's mode and drives each change between modes. switchTo locks the state to
 * ANIMATING and runs one animator per button alongside a shared 0-to-1 progress animator. Only
 * when the set ends does it store the new mode and call stateChangeListener. CameraActivity
 * ignores the shutter while the state is ANIMATING.
 */
package jawab.soal.matematika.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.animation.doOnEnd
import jawab.soal.matematika.R

/**
 * The camera's mode switch: single question, whole page and translate, one button each. Tapping a
 * button animates the switch to its mode, then reports the new state.
 */
class CameraFunctionSwitch(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The first three constants are in the same order as the buttons, since switchTo uses ordinal
     * as the button index; ANIMATING has no title, hint or log name.
     */
    enum class CameraFunctionState(@StringRes val titleRes: Int, @StringRes val contentRes: Int, val logName: String) {
        SINGLE(R.string.camera_single_title, R.string.camera_single_hint, "single"),
        FULL_PAGE(R.string.camera_full_page_title, R.string.camera_full_page_hint, "fullpage"),
        TRANSLATE(R.string.camera_translate_title, R.string.camera_translate_hint, "translation"),
        ANIMATING(Resources.ID_NULL, Resources.ID_NULL, "")
    }

    fun interface ProgressListener {
        fun onProgress(progress: Float)
    }

    var progressListener: ProgressListener? = null
    var stateChangeListener: ((CameraFunctionState) -> Unit)? = null

    lateinit var firstItem: CameraFunctionButton
    lateinit var secondItem: CameraFunctionButton
    lateinit var thirdItem: CameraFunctionButton

    /**
     * Starts at SINGLE without calling stateChangeListener.
     */
    var state = CameraFunctionState.SINGLE
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        firstItem = findViewById(R.id.function_single)
        secondItem = findViewById(R.id.function_full_page)
        thirdItem = findViewById(R.id.function_translate)
        firstItem.setOnClickListener { switchTo(CameraFunctionState.SINGLE) }
        secondItem.setOnClickListener { switchTo(CameraFunctionState.FULL_PAGE) }
        thirdItem.setOnClickListener { switchTo(CameraFunctionState.TRANSLATE) }
    }

    /** The selected button is full and opaque; the others shrink their icon and fade. */
    fun switchTo(newState: CameraFunctionState) {
        // Taps on the current mode, and any tap during the 200 ms switch, are dropped.
        if (newState == state || state == CameraFunctionState.ANIMATING) return
        val previous = state.ordinal
        state = CameraFunctionState.ANIMATING
        val items = listOf(firstItem, secondItem, thirdItem)
        val target = newState.ordinal
        val set = AnimatorSet()
        val progress = ValueAnimator.ofFloat(0f, 1f).setDuration(200L)
        progress.addUpdateListener(CameraSwitchUpdateListener(this, target))
        // Switching SINGLE to TRANSLATE gives previous 0 and target 2: the first button animates
        // to 0.6 with 0 and 100, the second to 0.6 with 100 and 100, and the third to 1 with 100
        // and 0.
        set.playTogether(items.mapIndexed { i, item ->
            item.createAnimator(0f, if (i == target) 1f else 0.6f, true, if (i == previous) 0 else 100, if (i == target) 0 else 100)
        } + progress)
        set.doOnEnd {
            state = newState
            stateChangeListener?.invoke(newState)
        }
        set.start()
    }
}
