/*
 * Onboarding screen where the user picks a country before moving on. It builds one
 * single-selection chip per entry of the country_list array, keeps the start button disabled until
 * a chip is checked, then stores the matching Country in UserSession and opens
 * IdentifySelectActivity.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import analytics.AnswerAnalytics
import util.startActivityNoAnimation
import jawab.soal.matematika.R
import search.Country
import search.UserSession
import util.WindowHelper

class CountrySelectActivity : BaseActivity() {
  private lateinit var rvCountry: ChipGroup
  private lateinit var btnStart: TextView

  override val layoutId = R.layout.activity_select_country

  override fun findViews() {
    rvCountry = findViewById(R.id.chips_country)
    btnStart = findViewById(R.id.btn_start)
  }

  override fun initControls(savedInstanceState: Bundle?) {
    WindowHelper.setEdgeToEdge(window)
    AnswerAnalytics.logEvent("guide_selectcountry")
    val items = resources.getStringArray(R.array.country_list)
    rvCountry.isSingleSelection = true
    rvCountry.removeAllViews()
    for ((index, item) in items.withIndex()) {
      rvCountry.addView((layoutInflater.inflate(R.layout.chip_country, rvCountry, false) as Chip)
        .also {
          it.text = item
          // The chip id equals its array index, so checkedChipId maps straight back to a position
          // in Country.values().
          it.id = index
        })
    }
    rvCountry.setOnCheckedChangeListener { _, _ ->
      btnStart.isEnabled = rvCountry.checkedChipId >= 0
    }
    // Set once here because the listener only fires on later changes; checkedChipId is -1 while
    // nothing is checked.
    btnStart.isEnabled = rvCountry.checkedChipId >= 0
    btnStart.setOnClickListener {
      AnswerAnalytics.logEvent("guide_selectcountry_next")
      val countries = Country.values()
      // Ids inside the enum's range pick by position, so chip 2 gives countries[2]. Any other id
      // falls back to Country.EMPTY.
      val selectCountry = when (rvCountry.checkedChipId) {
        in (0..countries.size - 1) -> countries[rvCountry.checkedChipId]
        else -> Country.EMPTY
      }
      UserSession.country = selectCountry
      startActivityNoAnimation(IdentifySelectActivity::class.java)
    }
  }
}
