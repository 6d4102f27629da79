/*
 * Callback that records the given screen rotation degree on CropActivity.
 */
package jawab.soal.matematika.activity

/**
 * 裁剪界面旋转
 *
 */
class CropRotationSetter(private val cropActivity: CropActivity) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        cropActivity.currentScreenDegree = p1
    }

}
