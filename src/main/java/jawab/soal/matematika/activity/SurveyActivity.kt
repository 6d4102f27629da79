/*
 * Collects a single survey score and submits it. The selected list position lives in
 * SurveyViewModel: SurveyAdapter writes it, and this activity observes it to enable the submit
 * button. On submit, the position is turned into a score and sent through FeedbackApi on an io
 * thread. The result is shown as a toast, and the activity then finishes whether the call
 * succeeded or failed.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.widget.Button
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiFactory
import app.api.FeedbackApi
import com.evlazo.common.NetworkUtils
import com.evlazo.common.ToastUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.SurveyAdapter
import jawab.soal.matematika.adapter.SurveyHeaderAdapter
import jawab.soal.matematika.adapter.SurveyViewModel
import jawab.soal.matematika.view.CommonItemDecoration

class SurveyActivity : BaseActivity() {

    private val viewModel: SurveyViewModel by viewModels()

    private lateinit var rvSurvey: RecyclerView
    private lateinit var btnSubmit: Button

    override val layoutId: Int
        get() = R.layout.activity_survey

    override fun findViews() {
        rvSurvey = findViewById(R.id.rv_survey)
        btnSubmit = findViewById(R.id.btn_submit)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        ViewCompat.setScrollIndicators(rvSurvey, ViewCompat.SCROLL_INDICATOR_TOP)
        // The button stays disabled until a row is selected, because a null or negative position
        // keeps it off.
        viewModel.selectedPosition.observe(this) {
            btnSubmit.isEnabled = it != null && it >= 0
        }

        val scores = resources.getStringArray(R.array.survey_scores)
        rvSurvey.layoutManager = LinearLayoutManager(this)
        // The header adapter comes first, so its rows take the lowest positions of the combined
        // list.
        val adapter = ConcatAdapter(
            SurveyHeaderAdapter(),
            SurveyAdapter(viewModel, scores)
        )
        rvSurvey.adapter = adapter
        rvSurvey.addItemDecoration(object: CommonItemDecoration(this) {
            override fun getDividerRes() = R.drawable.bg_item_decoration_16


            // Returns false for position 0, so the first header row is drawn without a divider.
            override fun showDivider(position: Int): Boolean {
                return position > 0
            }
        })

        btnSubmit.setOnClickListener {
            if (NetworkUtils.isNetworkConnected()) {
                // If survey_scores has 11 entries, position 0 submits 10 and position 10 submits
                // 0.
                val position = viewModel.selectedPosition.value ?: 0
                // Convert the selected list position into the submitted score
                sendNps(scores.size - 1 - position)
            } else {
                ToastUtils.showShortToast(R.string.No_network_toast)
            }
        }
    }

    private fun sendNps(score: Int) {
        ApiFactory.createService(FeedbackApi::class.java, "https://flow.example")
                .submitNps("jawab.soal.matematika", score)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({
                    showTip(it.isSuccess())
                }, {
                    showTip(false)
                })
    }

    private fun showTip(isSuccess: Boolean) {
        ToastUtils.showShortToast(if (isSuccess) R.string.feedback_submitted else R.string.submit_failed)
        finish()
    }


}
