/*
 * A no-network screen whose refresh button runs refreshAction, which does nothing unless the host
 * sets it.
 */
package jawab.soal.matematika.fragment

import android.widget.Button
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R

class MultiQuestionNoNetworkFragment: BaseFragment() {
    companion object {}

    override val layoutId: Int
        get() = R.layout.multi_question_no_network

    /**
     * Read at click time, so the host may set it after initControls.
     */
    var refreshAction: () -> Unit = {}


    override fun initControls() {
        root?.findViewById<Button>(R.id.btn_refresh)?.setOnClick { refreshAction.invoke() }
    }

}
