/*
 * An onboarding step that asks where the user heard of the app, logs the answer, then routes on
 * the display language. A radio group fills mCheckedChannel and gates the start button. Clicking
 * start either sets the session country and opens IdentifySelectActivity, or opens
 * CountrySelectActivity so the user can choose. In both cases the activity then finishes.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics.logEvent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.evlazo.common.DisplayLocaleUtils
import util.WindowHelper
import jawab.soal.matematika.R
import search.Country
import search.UserSession
import util.startActivityNoAnimation

class UserSourceActivity : BaseActivity() {

    override val layoutId = R.layout.activity_user_source

    private lateinit var sourceChannel: RadioGroup
    private lateinit var btnStart: TextView

    /**
     * Analytics label for the chosen source; it stays null until one of the six listed radio ids
     * is checked.
     */
    private var mCheckedChannel: String? = null

    override fun findViews() {
        sourceChannel = findViewById(R.id.sourceChannel)
        btnStart = findViewById(R.id.btnStart)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        WindowHelper.setEdgeToEdge(window)
        logEvent("guide_selectsource_show")
        sourceChannel.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.from_friend -> mCheckedChannel = "Friends"
                R.id.from_google -> mCheckedChannel = "GooglePlay"
                R.id.from_instagram -> mCheckedChannel = "Instagram"
                R.id.from_other -> mCheckedChannel = "Other"
                R.id.from_tiktok -> mCheckedChannel = "TikTok"
                R.id.from_youtube -> mCheckedChannel = "Youtube"
            }
            btnStart.isEnabled = group.checkedRadioButtonId >= 0
        }

        // Sets the starting button state, since the listener only fires on later changes.
        btnStart.isEnabled = sourceChannel.checkedRadioButtonId >= 0
        btnStart.setOnClickListener(::onStartClick)
    }

    private fun onStartClick(view: View) {
        logEvent("guide_selectsource_next", mCheckedChannel)
        val language = DisplayLocaleUtils.getLanguageCode()
        // A language code found as a key in countryByLanguage sets that country and skips the
        // country picker.
        if (Country.countryByLanguage.containsKey(language)) {
            UserSession.country = Country.countryByLanguage[language] ?: Country.EMPTY
            startActivityNoAnimation(IdentifySelectActivity::class.java)
        } else {
            startActivityNoAnimation(CountrySelectActivity::class.java)
        }

        finish()
    }

}
