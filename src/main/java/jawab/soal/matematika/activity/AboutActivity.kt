/*
 * Shows the about screen: the version line gets a fixed suffix, the policy container gets rounded
 * corners, and the app name is shown in square brackets. The terms and privacy rows each open a
 * fixed web page. BaseActivity calls findViews before initControls, so the lateinit views are
 * bound when initControls reads them.
 */
package jawab.soal.matematika.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import jawab.soal.matematika.R
import util.dpToPxFloat
import util.openWebUrl
import util.setRoundedOutline

class AboutActivity : BaseActivity() {

    private lateinit var tvVersion: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvTerms: TextView
    private lateinit var tvPrivacyPolicy: TextView
    private lateinit var llPolicy: LinearLayout

    override val layoutId: Int = R.layout.activity_main_about

    override val toolbarTitleResId: Int = R.string.app_name

    override fun findViews() {
        tvVersion = findViewById(R.id.tv_version)
        tvTitle = findViewById(R.id.tv_app_name)
        tvTerms = findViewById(R.id.tv_terms)
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy)
        llPolicy = findViewById(R.id.ll_policy)
    }

    @SuppressLint("SetTextI18n")
    override fun initControls(b: Bundle?) {
        // append keeps the version text already in the layout as a prefix, so the fixed suffix
        // follows whatever label the layout holds.
        tvVersion.append(" 1.9.5")
        llPolicy.setRoundedOutline(dpToPxFloat(5))
        tvTitle.text = "[ " + resources.getString(R.string.app_name) + " ]"
        tvTerms.setOnClickListener {
            openWebUrl(this, "https://docs.example/inter-web/search-ques/terms.html") //NON-NLS
        }
        tvPrivacyPolicy.setOnClickListener {
            openWebUrl(this, "https://docs.example/inter-web/search-ques/privacy.html") //NON-NLS
        }
    }
}
