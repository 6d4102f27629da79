/*
 * Routes app start. On the first launch, marked by the "new_user" preference defaulting to true,
 * it clears that flag and shows VipGuideActivity if the FIRST_START purchase scenario is active.
 * It then opens the camera screen once the guide returns. In every other case it goes straight to
 * the camera screen.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import util.startActivityNoAnimation
import app.subscription.PurchaseScenario
import com.evlazo.common.PrefsUtils

class SplashActivity : AppCompatActivity() {
    /**
     * The callback ignores the result code, so the camera opens whether the guide was completed or
     * dismissed.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        activityResultRegistry.register(
            "SplashActivity",
            ActivityResultContracts.StartActivityForResult()
        ) {
            goToCamera()
        }

    private fun checkNewUser() {
        if (PrefsUtils.getBooleanPref("new_user", true)) {
            // The flag is cleared before the scenario is checked, so the guide is offered at most
            // on this one launch.
            PrefsUtils.putBooleanPref("new_user", false)
            val scenario = PurchaseScenario.FIRST_START
            if (scenario.isActive()) {
                val intent = Intent(this, VipGuideActivity::class.java)
                intent.putExtra("scenario", scenario)
                activityLauncher.launch(intent)
            } else {
                goToCamera()
            }
        } else {
            goToCamera()
        }
    }

    private fun goToCamera() {
        startActivityNoAnimation(CameraActivity::class.java)
        // Finishing removes the splash from the back stack, so Back from the camera screen does
        // not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkNewUser()
    }
}
