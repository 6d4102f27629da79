/*
 * Displays activity_ui_demo under the Modes_of_use toolbar title; initControls is empty, so the
 * screen adds no behaviour beyond its layout.
 */
package jawab.soal.matematika.activity

import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import jawab.soal.matematika.R

class UiDemoActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_ui_demo

    override val toolbarTitleResId: Int = R.string.Modes_of_use

    private val TAG = "UiDemoActivity"

    @RequiresApi(Build.VERSION_CODES.R)
    override fun initControls(savedInstanceState: Bundle?) {
    }
}
