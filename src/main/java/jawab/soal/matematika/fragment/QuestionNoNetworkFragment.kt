/*
 * A single-question no-network screen whose refresh button runs refreshAction, empty until the
 * host assigns one.
 */
package jawab.soal.matematika.fragment

import android.widget.Button
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R

class QuestionNoNetworkFragment: BaseFragment() {
    companion object {}

    override val layoutId: Int = R.layout.question_no_network

    var refreshAction: () -> Unit = {}

    override fun initControls() {
        root?.findViewById<Button>(R.id.btn_refresh)?.setOnClick { refreshAction.invoke() }
    }
}
