/*
 * Signs a user in through YDLoginManager, either with a phone number and one-time code or with
 * Google. The user picks a country prefix from a drop-down whose choice arrives through
 * PhonePrefixViewModel, then types a number; sending the code swaps the number row for the code
 * field, and six typed characters start the phone login. loginCallback reports the login result
 * and resets the form on phone errors, while profileCallback always ends in completeLogin.
 * sendVerifyCode must run before loginPhone, because it sets phoneNumber and isVerifyCodeSent.
 * ResendTimer shares btnResend and timer with the activity to hold off resends for 60 seconds.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import util.startActivityNoAnimation
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.setOnClick
import com.youdao.ydaccount.internet.LoginException
import com.youdao.ydaccount.login.PhoneOverseasLogin
import com.youdao.ydaccount.login.YDLoginManager
import debug.DebugSettings
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.PhonePrefixViewModel
import jawab.soal.matematika.view.PatternEditText
import jawab.soal.matematika.view.PhonePrefixDropWindow
import login.GoogleParams
import login.LoginCallback
import login.LoginFlow
import login.FlowCallback
import login.PhoneOverseasParams
import search.Country
import search.UserSession
import util.WindowHelper

class LoginActivity : BaseActivity() {
    private lateinit var tvPhoneAreaCode: TextView
    private lateinit var etPhoneNumber: PatternEditText
    private lateinit var btnSendMessage: TextView
    private lateinit var etCode: EditText
    private lateinit var ivLoginGoogle: ImageView
    private lateinit var llPhone: LinearLayout
    private lateinit var progressBar: ProgressBar
    /**
     * ResendTimer reads and writes this button as well as the activity.
     */
    internal lateinit var btnResend: TextView

    /**
     * Full number including the prefix, set only in sendVerifyCode. For example, prefix "+62" and
     * digits "81234567890" give "+6281234567890". loginPhone sends this saved value, not whatever
     * is in the field now.
     */
    private var phoneNumber = ""

    /**
     * Set to true only in onCodeSent and never set back to false.
     */
    private var isVerifyCodeSent = false

    /**
     * Non-null while a ResendTimer is counting down. onFinish sets it back to null, and
     * resetLayout reads it to decide whether resend may be enabled.
     */
    private var timer: CountDownTimer? = null

    /**
     * Trimmed area-code text, prepended to the typed digits in sendVerifyCode.
     */
    private var phonePrefix = ""

    override fun findViews() {
        tvPhoneAreaCode = findViewById(R.id.tvPhoneAreaCode)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        btnSendMessage = findViewById(R.id.btnSendMessage)
        etCode = findViewById(R.id.etCode)
        ivLoginGoogle = findViewById(R.id.ivLoginGoogle)
        btnResend = findViewById(R.id.btnResend)
        llPhone = findViewById(R.id.linPhone)
        progressBar = findViewById(R.id.progressBar)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        WindowHelper.setEdgeToEdge(window)

        AnswerAnalytics.logEvent("login_phone_show")

        UserSession.country.let { settingUpCountryAreaCode(it) }

        tvPhoneAreaCode.setOnClick {
            phonePrefixDropWindow.showAsDropDown(it, 0, PhonePrefixDropWindow.dropdownMargin)
        }

        // The !! throws if the view model ever posts a null country.
        phonePrefixViewModel.country.observe(this) { country ->
            AnswerAnalytics.logEvent("phone_login_change_prefix")
            settingUpCountryAreaCode(country!!)
            phonePrefixDropWindow.dismiss()
        }

        etPhoneNumber.isFocusableInTouchMode = true
        etPhoneNumber.requestFocus()

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only when getTrueNumber has exactly 11 characters, so 10
                // or 12 digits leave it disabled.
                btnSendMessage.isEnabled = etPhoneNumber.getTrueNumber().length == 11
            }
        })

        // The code field appears at once, whether or not the send request later succeeds.
        btnSendMessage.setOnClick {
            sendVerifyCode()
            showCodeInput()
        }

        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every change, including the setText("") in resetLayout. That gives
                // length 0, so clearing the field never starts a login.
                if (s.toString().length >= 6) {
                    loginPhone()
                }
            }
        })

        ivLoginGoogle.setOnClick {
            AnswerAnalytics.logEvent("login_phone_other_method", "Google")
            YDLoginManager.getInstance(this)
                .login(
                    this,
                    GoogleParams(),
                    LoginFlow(
                        YDLoginManager.LoginType.GOOGLE,
                        loginCallback,
                        profileCallback
                    )
                )
        }

        btnResend.setOnClick {
            // Recomputes phoneNumber from the current field text, which is hidden but still holds
            // the number.
            sendVerifyCode()
        }
    }

    private fun settingUpCountryAreaCode(country: Country) {
        tvPhoneAreaCode.setCompoundDrawablesRelativeWithIntrinsicBounds(country.iconRes, 0, 0, 0)
        // When the debug flag is on, "+86" replaces the country prefix, but the flag icon still
        // shows the chosen country.
        val areaCode = if (DebugSettings.phonePrefix) {
            "+86"
        } else {
            country.phonePrefix
        }
        tvPhoneAreaCode.text = areaCode
        phonePrefix = areaCode.trim()
    }

    private fun showCodeInput() {
        // INVISIBLE rather than GONE, so the hidden views keep their space and the layout does not
        // shift.
        llPhone.visibility = View.INVISIBLE
        btnSendMessage.visibility = View.INVISIBLE
        etCode.visibility = View.VISIBLE
        etCode.requestFocus()
    }

    private fun loginPhone() {
        // Both stay disabled while the request is pending, and resetLayout turns them back on.
        etCode.isEnabled = false
        btnResend.isEnabled = false

        AnswerAnalytics.logEvent("login_phone_enter")

        // Test account: no login before a code was actually requested
        var isTestAccount = false
        if (!isVerifyCodeSent) {
            val code = etCode.text.toString()
            // This matches only the prefix followed by "12300000000" with code "111111". After any
            // successful send, isVerifyCodeSent is true, so the check is skipped and the same
            // input goes to the server.
            if ("${phonePrefix}12300000000" == phoneNumber && "111111" == code) {
                isTestAccount = true
            }
        }

        // For that combination no request is made; the user sees the toast and gets an empty code
        // field.
        if (isTestAccount) {
            ToastUtils.showShortTextToast("please wait for verification code send and try again")
            resetLayout()
        } else {
            progressBar.visibility = View.VISIBLE
            YDLoginManager.getInstance(this)
                .login(
                    this, PhoneOverseasParams(phoneNumber, etCode.text.toString()), LoginFlow(
                        YDLoginManager.LoginType.PHONE,
                        loginCallback,
                        profileCallback
                    )
                )
        }
    }

    override val layoutId = R.layout.activity_login

    /**
     * Clearing etCode triggers its watcher with empty text, which is under 6 characters, so no new
     * login starts.
     */
    private fun resetLayout() {
        etCode.isEnabled = true
        // A running countdown keeps resend disabled until it finishes.
        btnResend.isEnabled = timer == null
        etCode.setText("")
        etCode.requestFocus()
    }

    private val loginCallback: LoginCallback = object : LoginCallback {
        override fun onSSOComplete() {
            progressBar.visibility = View.VISIBLE
        }

        override fun onLoginSuccess(authJson: String, type: String) {
            // Compares the type against the literal "Phone"; every other type is logged as another
            // sign-in method.
            if (type == "Phone") {
                AnswerAnalytics.logEvent("login_phone_success")
            } else {
                AnswerAnalytics.logEvent("login_phone_other_method_success", type)
            }
        }

        // Only phone failures reset the code form, since Google sign-in does not use it. Every
        // failure hides the progress bar and shows the same toast.
        override fun onLoginError(e: LoginException, type: String) {
            if (type == "Phone") {
                resetLayout()
                AnswerAnalytics.logEvent("login_phone_failed", type, e.errorMessage)
            } else {
                AnswerAnalytics.logEvent("login_phone_other_method_failed", type, e.errorMessage)
            }
            progressBar.visibility = View.GONE
            ToastUtils.showShortToast(R.string.checkSocialirInfo)
        }
    }

    /**
     * Runs after login. Success and failure both close the activity through completeLogin; only
     * success shows a toast.
     */
    private val profileCallback = object : FlowCallback {
        override fun onSuccess() {
            ToastUtils.showShortToast(R.string.msgSSOLoginSuccess)
            completeLogin()
        }

        override fun onFailure() {
            completeLogin()
        }
    }

    private fun sendVerifyCode() {
        // Stays hidden until onCodeSent or onCodeFailed shows it again.
        btnResend.visibility = View.GONE
        phoneNumber = phonePrefix + etPhoneNumber.getTrueNumber()
        PhoneOverseasLogin.requestValidateCode(
            phoneNumber,
            this,
            object : PhoneOverseasLogin.SendCodeListener {
                override fun onCodeFailed(ex: Exception) {
                    ToastUtils.showShortToast(R.string.title_error_network)
                    btnResend.visibility = View.VISIBLE
                }

                override fun onCodeSent() {
                    ToastUtils.showShortToast(R.string.msg_sendcode_success)
                    isVerifyCodeSent = true
                    btnResend.visibility = View.VISIBLE
                    // The old timer is cancelled before it is replaced, so two countdowns never
                    // update the same button.
                    timer?.cancel()
                    timer = ResendTimer(this@LoginActivity)
                    timer?.start()
                }
            })
    }

    private fun completeLogin() {
        progressBar.visibility = View.GONE
        checkHideSoftInput()
        // If the preference is unset it defaults to true, so the caller receives RESULT_OK.
        // Otherwise CameraActivity is opened. The activity finishes in both cases.
        if (PrefsUtils.getBooleanPref("first_launch_homepage", true)) {
            setResult(Activity.RESULT_OK)
        } else {
            startActivityNoAnimation(CameraActivity::class.java)
        }

        finish()
    }

    private fun checkHideSoftInput() {
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etCode.windowToken, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 1, result 2 closes the activity with RESULT_OK, and result 3 shows an error
        // and resets the form. All other codes are ignored.
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    2 -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    3 -> {
                        ToastUtils.showShortToast(R.string.checkSocialirInfo)
                        resetLayout()
                    }
                }
            }
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks, and each tick writes a label such as
     * "Resend(59s)" and keeps the button disabled. Integer division rounds down, so the first tick
     * can show 59.
     */
    class ResendTimer(private val activity: LoginActivity) :
        CountDownTimer(60 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            activity.btnResend.text = (activity.resources.getString(R.string.action_resend) + "(" +
                    millisUntilFinished / 1000 + "s)")
            activity.btnResend.isEnabled = false
        }

        override fun onFinish() {
            // Clearing timer lets a later resetLayout re-enable resend.
            activity.timer = null
            activity.btnResend.setText(R.string.action_resend)
            activity.btnResend.isEnabled = true
        }
    }

    /**
     * Created lazily on the first tap of the area code.
     */
    private val phonePrefixDropWindow: PhonePrefixDropWindow by lazy {
        PhonePrefixDropWindow(this)
    }

    /**
     * Activity-scoped; its country LiveData is observed in initControls to apply a new prefix and
     * close the drop-down.
     */
    private val phonePrefixViewModel: PhonePrefixViewModel by viewModels()
}
