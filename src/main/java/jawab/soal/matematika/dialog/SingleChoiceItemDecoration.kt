/*
 * Item decoration that supplies only the single-choice divider drawable. The drawing itself is
 * left to CommonItemDecoration.
 */
package jawab.soal.matematika.dialog

import android.content.Context
import jawab.soal.matematika.R
import jawab.soal.matematika.view.CommonItemDecoration

class SingleChoiceItemDecoration(context: Context) : CommonItemDecoration(context) {
    override fun getDividerRes(): Int {
        return R.drawable.shape_single_choice_divider
    }
}
