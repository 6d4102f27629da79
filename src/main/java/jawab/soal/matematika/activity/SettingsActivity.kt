/*
 * Builds the settings list once in initControls: one SettingItem per row, each with the action it
 * runs on a tap, and the adapter draws the rows. The account header is refreshed whenever a screen
 * returns a result here. A logout reported by the profile screen replaces the whole task with the
 * welcome screen.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import jawab.soal.matematika.dialog.BottomInviteFriendsDialog
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.SettingItem
import jawab.soal.matematika.adapter.SettingsAdapter
import jawab.soal.matematika.view.LoginView

/**
 * The settings screen, opened by the camera screen's settings button: the account header
 * (LoginView) over one row per screen it opens. The invite dialog and the share receiver tell
 * this screen by its simple name, "SettingsActivity".
 */
class SettingsActivity : BaseActivity() {

    private lateinit var loginView: LoginView
    private lateinit var rvSettings: RecyclerView

    override val layoutId: Int = R.layout.activity_settings

    override val toolbarTitleResId: Int = R.string.settings_title

    override fun findViews() {
        loginView = findViewById(R.id.login_view)
        rvSettings = findViewById(R.id.rv_settings)
    }

    override fun initControls(b: Bundle?) {
        rvSettings.layoutManager = LinearLayoutManager(this)
        // The rows appear in this array's order.
        rvSettings.adapter = SettingsAdapter(
            arrayOf(
                SettingItem(R.drawable.ic_setting_invite, R.string.setting_invite_friends, R.string.turn_on_nng) {
                    // Opened from here, the invite sheet hides its don't-show-again box, so this
                    // entry cannot change the choice that keeps the sheet off the camera screen.
                    BottomInviteFriendsDialog(this).apply { hideDoNotShowBox() }.showWithRefreshedInfo()
                },
                SettingItem(R.drawable.ic_setting_bookmark, R.string.setting_bookmarks) {
                    startActivity(Intent(this, BookmarkActivity::class.java))
                },
                SettingItem(R.drawable.ic_setting_feedback, R.string.setting_feedback) {
                    startActivity(Intent(this, FeedbackActivity::class.java))
                },
                SettingItem(R.drawable.ic_setting_faq, R.string.setting_faq) {
                    startActivity(Intent(this, FaqActivity::class.java))
                },
                SettingItem(R.drawable.ic_setting_survey, R.string.setting_survey) {
                    startActivity(Intent(this, SurveyActivity::class.java))
                },
                SettingItem(R.drawable.ic_setting_about, R.string.setting_about) {
                    startActivity(Intent(this, AboutActivity::class.java))
                }
            )
        )
    }

    /**
     * The profile screen answers 100 when the user logged out: the app starts over at the welcome
     * screen, marked as coming from a logout (start_from 17). Any other return refreshes the header.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result must match; a logout answer to any other request
        // falls through to the header refresh.
        if (requestCode == REQUEST_PROFILE && resultCode == RESULT_LOGGED_OUT) {
            startActivity(
                Intent(this, WelcomeActivity::class.java)
                    .putExtra("start_from", 17)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        } else {
            loginView.updateLoginStatus()
        }
    }

    companion object {
        /** LoginView's request code for the profile screen. */
        const val REQUEST_PROFILE = 3
        /**
         * Must equal the result code the profile screen sets on logout.
         */
        const val RESULT_LOGGED_OUT = 100
    }
}
