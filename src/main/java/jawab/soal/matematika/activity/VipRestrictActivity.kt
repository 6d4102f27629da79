/*
 * Shows a busy screen with three choices: close, upgrade, or try again later. The upgrade button
 * opens VipGuideActivity with the scenario taken from the intent, or QUERY_RESTRICT when the extra
 * is missing or of another type, but only when that scenario is active. A RESULT_OK from the guide
 * finishes this screen with RESULT_OK. Close and try-again both finish with RESULT_CANCELED, and
 * every exit skips the transition animation.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.subscription.PurchaseScenario
import com.evlazo.common.setOnClick as click
import analytics.AnswerAnalytics
import statusbar.setStatusBarTranslucent
import jawab.soal.matematika.R

class VipRestrictActivity : BaseActivity() {

    private var scenario: PurchaseScenario = PurchaseScenario.QUERY_RESTRICT
    private val activityLauncher: ActivityResultLauncher<Intent> =
        activityResultRegistry.register("VipRestrictActivity", ActivityResultContracts.StartActivityForResult(), ::handleActivityResult)

    /**
     * Any result other than RESULT_OK leaves this screen open, so the user can still choose
     * try-again or close.
     */
    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            finishWith(result.resultCode)
        }
    }

    private fun finishWith(resultCode: Int) {
        setResult(resultCode)
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    private lateinit var ivClose: ImageView
    private lateinit var btnUpgrade: Button
    private lateinit var btnTryAgain: Button

    override val layoutId: Int = R.layout.activity_vip_restrict

    override fun findViews() {
        ivClose = findViewById(R.id.iv_close)
        btnUpgrade = findViewById(R.id.btn_upgrade)
        btnTryAgain = findViewById(R.id.btn_try_again)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        AnswerAnalytics.logEvent(event = "search_busy_show")
        window.setStatusBarTranslucent()
        scenario = (intent.extras?.getSerializable("scenario") as? PurchaseScenario) ?: PurchaseScenario.QUERY_RESTRICT

        ivClose.click { finishWith(RESULT_CANCELED) }
        btnUpgrade.click {
            AnswerAnalytics.logEvent(event = "search_busy_subscribe")
            // When the scenario is not active, the tap only logs the event.
            if (scenario.isActive()) {
                val intent = Intent(this@VipRestrictActivity, VipGuideActivity::class.java)
                intent.putExtra("scenario", scenario)
                activityLauncher.launch(intent)
            }
        }
        // Ends the same way as the close button and differs only in the analytics event it logs.
        btnTryAgain.click {
            AnswerAnalytics.logEvent(event = "search_busy_later")
            finishWith(RESULT_CANCELED)
        }
    }
}
