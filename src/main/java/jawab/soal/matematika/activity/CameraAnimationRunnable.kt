/*
 * Runnable that runs one camera-screen step picked by an int code: 0 adds the grid pre-draw
 * listener, 1 shows the focus hint, 2 sets the help-icon rotation flag, and any other value clears
 * it.
 */
package jawab.soal.matematika.activity

class CameraAnimationRunnable(private val cameraActivity: CameraActivity, private val action: Int) :
    Runnable {

    override fun run() {
        when (action) {
            0 -> cameraActivity.addGridLinePreDrawListener()
            1 -> cameraActivity.showCameraFunctionHintFromFocus()
            2 -> cameraActivity.isHelpIconRotation = true
            else -> cameraActivity.isHelpIconRotation = false
        }
    }

}
