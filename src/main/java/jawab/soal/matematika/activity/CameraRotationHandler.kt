/*
 * Takes a rotation in degrees, stores it as CameraActivity.degree, and turns the flash, help and
 * settings icons, the three function-switch items, the grid drawable and the hint view to that
 * angle.
 */
package jawab.soal.matematika.activity

import android.animation.ObjectAnimator
import jawab.soal.matematika.drawable.GridLineDrawable
import jawab.soal.matematika.view.CameraFunctionSwitch

/**
 * 拍照界面 按钮旋转动画
 *
 */
class CameraRotationHandler(private val cameraActivity: CameraActivity) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        cameraActivity.degree = p1
        val faceTarget = p1.toFloat()
        cameraActivity.ivFlash.animate().rotation(faceTarget).start()
        // Stops any running help-prompt animation before the help icon starts its own rotation.
        cameraActivity.helpPromptAnim?.cancel()
        // isHelpIconRotation is true only while this rotation animation runs.
        cameraActivity.ivHelp.animate().rotation(faceTarget).withStartAction { cameraActivity.isHelpIconRotation = true }
            .withEndAction { cameraActivity.isHelpIconRotation = false }.start()

        cameraActivity.ivSettings.animate().rotation(faceTarget).start()
        val cameraSwitch: CameraFunctionSwitch = cameraActivity.cameraButton
        cameraSwitch.firstItem.rotate(faceTarget)
        cameraSwitch.thirdItem.rotate(faceTarget)
        cameraSwitch.secondItem.rotate(faceTarget)
        val gridBackground = cameraActivity.gridLineView.background
        if (gridBackground is GridLineDrawable) {
            // The start values are replaced on the next line, so the animator drives the
            // drawable's "rotate" property from its current rotation to the target over 240 ms.
            val animator2 = ObjectAnimator.ofFloat(gridBackground, "rotate", 0.0f, 0.0f)
            animator2.setFloatValues(gridBackground.rotation, faceTarget)
            animator2.duration = 240
            animator2.start()

        }
        cameraActivity.hintView.animate().rotation(faceTarget).start()
    }

}
