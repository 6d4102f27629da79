/*
 * Shows an identity choice as a single-selection group of chips built from a label array. The next
 * button stays enabled only while a chip is checked. On click, it stores the matching entry from a
 * parallel value array in UserSession and opens GradeSelectActivity.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.widget.TextView
import analytics.AnswerAnalytics.logEvent
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.ViewVisibilityUtils
import jawab.soal.matematika.R
import util.startActivityNoAnimation
import search.Country
import search.UserSession
import util.WindowHelper

class IdentifySelectActivity : BaseActivity() {
    override val layoutId = R.layout.activity_identify_select_layout
    private lateinit var rvIdentify: ChipGroup
    private lateinit var btnNext: TextView

    override fun findViews() {
        rvIdentify = findViewById<ChipGroup>(R.id.rv_identify)
        btnNext = findViewById<TextView>(R.id.btn_next)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        WindowHelper.setEdgeToEdge(window)
        logEvent("guide_selectIdentity")
        // The toolbar is hidden whenever the current language code is a key of schoolCategories.
        if (Country.lookup.schoolCategories.containsKey(DisplayLocaleUtils.getLanguageCode())) {
            ViewVisibilityUtils.setGoneAll(mToolbar)
        }
        // Holds the values saved to UserSession and is read by chip position, so it must line up
        // entry for entry with identify_array_label.
        var identifyArray = resources.getStringArray(R.array.identify_array)
        rvIdentify.isSingleSelection = true
        rvIdentify.removeAllViews()
        //add chip item identify
        val labelList = resources.getStringArray(R.array.identify_array_label)
        for ((index, obj) in labelList.withIndex()) {
            val chip = layoutInflater.inflate(R.layout.chip, rvIdentify, false) as Chip
            chip.text = obj
            // Each chip's id is its array index, so checkedChipId doubles as the index into
            // identifyArray: checking the third chip gives id 2 and stores identifyArray[2].
            chip.id = index
            this.rvIdentify.addView(chip)
        }
        // checkedChipId is -1 when no chip is checked, which disables the button.
        rvIdentify.setOnCheckedChangeListener { _: ChipGroup, _: Int ->
            btnNext.isEnabled = rvIdentify.checkedChipId >= 0
        }
        btnNext.apply {
            // Sets the starting state before any change fires, since the group has just been
            // rebuilt with nothing checked.
            isEnabled = rvIdentify.checkedChipId >= 0
            setOnClickListener {
                logEvent("guide_selectIdentity_next")
                val selectIdentify = identifyArray[rvIdentify.checkedChipId]
                UserSession.identify = selectIdentify
                this@IdentifySelectActivity.startActivityNoAnimation(GradeSelectActivity::class.java)
            }
        }
    }
}
