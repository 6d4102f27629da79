/*
 * Compound view that inflates its layout and shows one of two states, chosen by
 * LoginChecker.isLoggedIn: the user's nickname, a points line and the avatar, or sign-in hints
 * with the default avatar. The constructor binds the state once, and callers run updateLoginStatus
 * again after the login state changes, which rebinds the texts, the image and the click target.
 */
package jawab.soal.matematika.view

import analytics.AnswerAnalytics.logEvent
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.LoginActivity
import jawab.soal.matematika.activity.ProfileActivity
import jawab.soal.matematika.activity.SettingsActivity
import search.LoginChecker
import search.UserSession
import util.dpToPx
import util.launchActivity

class LoginView : ConstraintLayout {
    private val tvUser: TextView
    private val tvInfo: TextView
    private val ivAvatar: ImageView

    /**
     * The three view fields are assigned only after inflating into this view, and the first
     * updateLoginStatus call reads them, so this order must stay.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_login, this)
        tvUser = findViewById(R.id.tv_todat)
        tvInfo = findViewById(R.id.tv_retrieved)
        ivAvatar = findViewById(R.id.iv_user_avatar)
        updateLoginStatus()
    }

    private fun showLoginStatus() {
        tvUser.text = UserSession.nickname
        val unit = context.getString(R.string.points)
        val total = "0 $unit"
        val info = context.getString(R.string.total)
        // Colons in the label become spaces before the total is appended, so a label "Total:"
        // gives "Total " plus "0 points", that is "Total 0 points".
        tvInfo.text = info.replace(":", " ") + total
        Glide.with(context)
            .load(UserSession.avatar)
            .placeholder(R.drawable.ic_baseline_default_avatar_52)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(3.dpToPx())))
            .into(ivAvatar)
        // Each state sets its own click listener on the whole view and replaces the other state's
        // listener, so a logged-in tap opens the profile screen and a logged-out tap opens login.
        setOnClickListener {
            logEvent("settingpage_profile")
            launchActivity(context, ProfileActivity::class.java, SettingsActivity.REQUEST_PROFILE)
        }
    }

    private fun showNotLoginStatus() {
        tvUser.setText(R.string.login_hint)
        tvInfo.setText(R.string.sync_hint)
        setOnClickListener {
            logEvent("settingpage_logIn")
            launchActivity(context, LoginActivity::class.java, 4)
        }
        ivAvatar.setImageResource(R.drawable.ic_baseline_default_avatar_52)
    }

    fun updateLoginStatus() {
        if (LoginChecker.isLoggedIn)
            showLoginStatus()
        else
            showNotLoginStatus()
    }
}
