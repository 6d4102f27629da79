/*
 * Runs the sign-in screen shown at startup. A returning user who is already logged in and has
 * cleared the first_launch_homepage flag is sent onward before the screen is used. Others choose
 * Google sign-in, or phone sign-in through a clickable span in the agreement text. Both login
 * paths end in navigate, which marks the user as no longer new and picks the next screen from the
 * start_from extra and the stored country: the VIP guide and then the camera, the camera directly,
 * or, with no country, the user source, identity or country selection screen.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.remoteconfig.RemoteConfigHolder
import app.subscription.PurchaseScenario
import util.openWebUrl
import util.WindowHelper
import util.startActivityForResultNoAnimation
import util.startActivityNoAnimation
import analytics.AnswerAnalytics
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.setGone
import com.evlazo.common.setOnClick
import com.evlazo.common.visible
import com.youdao.ydaccount.internet.LoginException
import com.youdao.ydaccount.login.YDLoginManager
import jawab.soal.matematika.R
import login.FlowCallback
import login.GoogleParams
import login.LoginCallback
import login.LoginFlow
import search.Country
import search.LoginChecker
import search.UserSession

class WelcomeActivity : BaseActivity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var tvPrivacy: TextView
    private lateinit var btnGoogle: TextView

    // 17表示被退出
    private var startFrom = EXTRA_DEFAULT_VALUE
    /**
     * Written only by the remote config success listener, so it stays false until a fetch succeeds
     * after initControls; goToNext reads it to choose the user source screen.
     */
    private var userSourceToggle: Boolean = false

    private fun isLoginOut(): Boolean {
        return startFrom == 17
    }

    companion object {
        const val USER_SOURCE_TOGGLE = "user_source_toggle"
        const val EXTRA_DEFAULT_VALUE = -1

        /**
         * Request code matched in onActivityResult to pick out the phone login result.
         */
        private const val REQUEST_MOBILE_LOGIN = 4

    }

    override val layoutId = R.layout.activity_welcome

    /**
     * A returning user (new_user stored as false) goes through checkLogin, which may leave this
     * screen at once; a missing prefs file counts as a new user.
     */
    override fun doBeforeOnCreate() {
        startFrom = intent.getIntExtra("start_from", EXTRA_DEFAULT_VALUE)
        val isNew = PrefsUtils.getPrefs("new_user")
            ?.getBoolean("new_user", true) ?: true

        if (!isNew) {
            checkLogin()
        } else {
            AnswerAnalytics.logEvent("agreement_show")
        }
    }

    override fun findViews() {
        progressBar = findViewById(R.id.progress)
        tvPrivacy = findViewById(R.id.tvPrivacy)
        btnGoogle = findViewById(R.id.btnGoogle)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        WindowHelper.setEdgeToEdge(window)
        RemoteConfigHolder.addFetchSuccessListener {
            userSourceToggle = RemoteConfigHolder.config
                .getBoolean(USER_SOURCE_TOGGLE)
        }

        initSpannable()
        btnGoogle.setOnClick { googleLogin() }
    }

    private fun googleLogin() {
        AnswerAnalytics.logEvent("login_choose", "Google")
        // Stays visible until loginCallback reports an error or profileCallback finishes.
        progressBar.visible()
        val loginManager = YDLoginManager.getInstance(this)
        loginManager.login(
            this,
            GoogleParams(),
            LoginFlow(YDLoginManager.LoginType.GOOGLE, loginCallback, profileCallback),
        )
    }

    /**
     * Login success only logs the event; the screen moves on later from profileCallback, so the
     * progress bar stays up until then.
     */
    private val loginCallback = object : LoginCallback {
        override fun onLoginSuccess(response: String, tag: String) {
            AnswerAnalytics.logEvent("login_success", tag)
        }

        override fun onLoginError(e: LoginException, tag: String) {
            AnswerAnalytics.logEvent(
                "login_failed",
                tag,
                e.errorMessage,
            )
            progressBar.setGone()
            ToastUtils.showShortToast(R.string.toast_request_error)
        }

        // Shows the progress bar again once the SSO step returns.
        override fun onSSOComplete() {
            progressBar.visible()
        }
    }

    /**
     * Runs after the login step. Success passes fromExit true, so the VIP guide may show. Failure
     * still navigates, but with fromExit false, so the camera opens without the guide when a
     * country is set or the login-out start applies.
     */
    private val profileCallback = object : FlowCallback {
        override fun onSuccess() {
            ToastUtils.showShortToast(R.string.login_success)
            progressBar.setGone()
            navigate(true)
        }

        override fun onFailure() {
            ToastUtils.showShortToast(R.string.toast_request_error)
            progressBar.setGone()
            // 登录成功，获取用户信息失败
            navigate()
        }
    }

    private fun mobilePhoneLogin() {
        AnswerAnalytics.logEvent("login_choose", "Phone")
        startActivityForResultNoAnimation(
            LoginActivity::class.java,
            requestCode = REQUEST_MOBILE_LOGIN,
        )
    }

    /**
     * Acts only when logged in and first_launch_homepage is false; goToCamera writes that flag, so
     * a user who has reached the camera once skips this screen on later launches.
     */
    private fun checkLogin() {
        val isFromAppLaunch = PrefsUtils.getPrefs("first_launch_homepage")
            ?.getBoolean("first_launch_homepage", true) ?: true
        val isLogin = LoginChecker.isLoggedIn
        // 已经登录且 first_launch_homepage 为 false，则跳转到下一页，否则停留在当前页
        if (isLogin && !isFromAppLaunch) {
            checkSetCountryOrNot()
        }
    }

    /**
     * Clearing the flag before starting the camera lets checkLogin skip this screen next time;
     * finish removes this screen from the back stack.
     */
    private fun goToCamera() {
        PrefsUtils.putBooleanPref("first_launch_homepage", false)
        startActivityNoAnimation(CameraActivity::class.java)
        finish()
    }

    /**
     * With fromExit and the FIRST_START scenario active, the camera opens from activityLauncher's
     * callback. Otherwise the camera opens directly.
     */
    private fun gotoVipGuide(fromExit: Boolean = false) {
        if (fromExit) {
            if (PurchaseScenario.FIRST_START.isActive()) {
                // The camera opens only after the guide returns, from activityLauncher's callback,
                // whatever its result code.
                activityLauncher?.let {
                    val intent = Intent(this, VipGuideActivity::class.java)
                    intent.putExtra("scenario", PurchaseScenario.FIRST_START)
                    it.launch(intent)
                }
            } else {
                goToCamera()
            }
        } else {
            goToCamera()
        }
    }

    /**
     * Called from checkLogin with the default fromExit false, so a logged-in returning user with a
     * country goes straight to the camera.
     */
    private fun checkSetCountryOrNot() {
        val country = UserSession.country
        if (country != Country.EMPTY) {
            gotoVipGuide()
        } else {
            goToNext()
        }
    }

    /**
     * 未设置国家时，前往用户来源页或设置国家
     */
    private fun goToNext() {
        if (userSourceToggle) {
            startActivityNoAnimation(UserSourceActivity::class.java)
        } else {
            // A display language found in countryByLanguage sets the country automatically; otherwise the
            // user picks one.
            val isoCode = DisplayLocaleUtils.getLanguageCode()
            if (Country.countryByLanguage.containsKey(isoCode)) {
                UserSession.country = Country.countryByLanguage[isoCode] ?: Country.EMPTY
                startActivityNoAnimation(IdentifySelectActivity::class.java)
            } else {
                startActivityNoAnimation(CountrySelectActivity::class.java)
            }
        }
        // Every branch above starts a new screen, so this screen is always closed here.
        finish()
    }

    private fun navigate(fromExit: Boolean = false) {
        PrefsUtils.putBooleanPref("new_user", false)
        // Example: start_from 17 with no country still goes to gotoVipGuide; start_from -1 with
        // Country.EMPTY goes to goToNext.
        if (isLoginOut() || UserSession.country != Country.EMPTY) {
            gotoVipGuide(fromExit)
        } else {
            goToNext()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the phone login screen moves on, with fromExit true as for Google
        // success; a cancelled phone login leaves the user on this screen.
        if (requestCode == REQUEST_MOBILE_LOGIN && resultCode == RESULT_OK) {
            navigate(true)
        }
    }

    // 初始化隐私政策等文字，设置点击事件
    private fun initSpannable() {
        val fullText = getString(R.string.agree_txt)
        val phoneSpan = getString(R.string.login_by_phone_number)
        val termsSpan = getString(R.string.terms_of_service)
        val privacySpan = getString(R.string.login_privacy_policy)

        val ssb = SpannableStringBuilder(fullText)

        ssb.setTermsClickSpan(fullText, phoneSpan) {
            mobilePhoneLogin()
        }
        ssb.setTermsClickSpan(fullText, termsSpan) {
            openWebUrl(this, "https://static.example/inter-web/search-ques/terms.html")
        }
        ssb.setTermsClickSpan(fullText, privacySpan) {
            openWebUrl(this, "https://static.example/inter-web/search-ques/privacy.html")
        }

        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = ssb

        // A transparent highlight hides the background box drawn on a tapped span.
        tvPrivacy.highlightColor = Color.TRANSPARENT
    }

    private fun getClickSpannable(onClick: () -> Unit): UnderlinedClickSpan {
        return UnderlinedClickSpan(onClick)
    }

    class UnderlinedClickSpan(private val onClickAction: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            onClickAction()
        }

        /**
         * super is not called, so the span keeps the TextView's own text color instead of the link
         * color and only adds an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }

    }

    private fun Spannable.setTermsClickSpan(
        fullText: String,
        termsSpan: String,
        onClickAction: () -> Unit,
    ) {
        // Only the first occurrence is linked, and a piece missing from the translated text leaves
        // that action without a span. Example: in "Agree to Terms", "Terms" gives start 9 and end
        // 14.
        val startIndex = fullText.indexOf(termsSpan)
        if (startIndex < 0) {
            return
        }
        val endIndex = startIndex + termsSpan.length
        // Exclusive-exclusive bounds keep text inserted at either edge out of the span.
        this.setSpan(
            getClickSpannable(onClickAction),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Registered at construction under a fixed key. Its callback ignores the result and always
     * opens the camera, which finishes this screen.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        activityResultRegistry.register("WelcomeActivity", ActivityResultContracts.StartActivityForResult()) {
            goToCamera()
        }

    override fun onStart() {
        super.onStart()
        AnswerAnalytics.logEvent("login_show")
    }

    override fun onStop() {
        super.onStop()
        // Hides the spinner when the screen leaves view, for example while the phone login screen
        // is in front.
        progressBar.setGone()
    }
}
