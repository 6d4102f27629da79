/*
 * Onboarding step where the user picks one grade from chips built from a string array and then
 * moves on to the camera. The start button is enabled only while a chip is checked. A click either
 * opens the VIP guide, with the camera started from the guide's result callback, or calls
 * startCamera directly. startCamera saves the grade, clears the first-launch flag, opens the
 * camera as a new task and finishes.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import analytics.AnswerAnalytics
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.PrefsUtils
import jawab.soal.matematika.R
import search.Country
import search.UserSession
import app.subscription.PurchaseScenario
import util.WindowHelper
import util.startActivityNewTask

class GradeSelectActivity : BaseActivity() {

  private lateinit var rvGrade: ChipGroup
  private lateinit var btnStart: TextView
  private lateinit var tvWhat: TextView
  private lateinit var tvMyGrade: TextView

  private lateinit var gradeArray: Array<String>

  override val layoutId = R.layout.activity_grade_select

  /**
   * The callback ignores the result code, so any return from the guide, including pressing back,
   * continues to the camera.
   */
  private val activityLauncher = activityResultRegistry.register(
    "GradeSelectActivity", ActivityResultContracts.StartActivityForResult()
  ) {
    startCamera()
  }

  override fun findViews() {
    rvGrade = findViewById(R.id.rv_grade)
    btnStart = findViewById(R.id.btn_start)
    tvWhat = findViewById(R.id.tv_what)
    tvMyGrade = findViewById(R.id.tv_my_grade)
  }

  override fun initControls(savedInstanceState: Bundle?) {
    WindowHelper.setEdgeToEdge(window)
    AnswerAnalytics.logEvent("guide_selectgrade")

    gradeArray = resources.getStringArray(UserSession.getArrayId(this, "GradeArray"))
    rvGrade.run {
      isSingleSelection = true
      removeAllViews()
      gradeArray.forEachIndexed { i, grade ->
        val chip = layoutInflater.inflate(R.layout.common_chip_item, rvGrade, false) as Chip
        chip.text = grade
        // Chip ids equal array indices, so checkedChipId indexes gradeArray directly; checking the
        // third chip gives id 2 and gradeArray[2]. With nothing checked the id is negative, which
        // is why both checks test for >= 0.
        chip.id = i
        addView(chip)
      }
      setOnCheckedChangeListener { _, _ ->
        btnStart.isEnabled = rvGrade.checkedChipId >= 0
      }
    }

    if (DisplayLocaleUtils.getLanguageCode() == Country.VIETNAM.code) {
      tvWhat.text = getString(R.string.what_grade_you_are)
      tvMyGrade.text = getString(R.string.my_grade)
    }

    btnStart.run {
      // Set once here because the checked-change listener fires only on later changes.
      isEnabled = rvGrade.checkedChipId >= 0
      setOnClickListener {
        val scenario = PurchaseScenario.FIRST_START
        // With the guide on, the camera is reached through the guide's result callback.
        if (scenario.isActive() && activityLauncher != null) {
          val intent = Intent(this@GradeSelectActivity, VipGuideActivity::class.java)
          intent.putExtra("scenario", scenario)
          activityLauncher.launch(intent)
        } else {
          startCamera()
        }
      }
    }
  }

  fun startCamera() {
    AnswerAnalytics.logEvent("guide_selectgrade_next")
    // Needs a checked chip; both callers are reached only through the start button, which is
    // enabled only when one is checked.
    UserSession.grade = gradeArray[rvGrade.checkedChipId]
    PrefsUtils.putBooleanPref("first_launch_homepage", false)
    startActivityNewTask(CameraActivity::class.java)
    finish()
  }
}
