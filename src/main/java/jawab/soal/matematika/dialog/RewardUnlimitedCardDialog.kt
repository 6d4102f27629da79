/*
 * Bottom sheet that shows a coin reward built from an amount and a label resource, and logs
 * analytics when the user receives it and when it closes. The init block splits the reward text
 * into amount and label for two text views, and puts the lower-cased full text into the button
 * caption and the toast.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlazo.common.ToastUtils
import com.evlazo.common.setOnClick as singleClick
import jawab.soal.matematika.R
import java.util.Locale

/**
 * RewardUnlimitedCardDialog - bottom sheet shown for the unlimited card reward.
 */
class RewardUnlimitedCardDialog(
    private val mContext: Context
) : BottomSheetDialog(mContext, R.style.SaveDialog) {

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_reward_unlimited_card)

        // Reward text: amount followed by the label from resources
        val coinStr = "0 " + context.resources.getString(R.string.gold)
        // Splits on spaces, so index 0 is the amount and index 1 is only the first word of the
        // label; any later words of a multi-word label are dropped from tvCoinValue.
        val coinStrs = coinStr.split(" ")

        // Set coin drawable and value
        val tvCoinDrawable = findViewById<TextView>(R.id.tvCoinDrawable)
        tvCoinDrawable?.let {
            // The trailing space keeps the amount apart from the label shown in the next view.
            it.text = coinStrs.getOrNull(0)?.plus(" ")
        }

        val tvCoinValue = findViewById<TextView>(R.id.tvCoinValue)
        tvCoinValue?.let {
            it.text = coinStrs.getOrNull(1)
        }

        // The lower-cased full string, for example "0 " plus the lower-cased label, is what both
        // the button text and the toast insert.
        val coinStrLower = coinStr.lowercase(Locale.getDefault())

        // Update button text
        val btnReceive = findViewById<Button>(R.id.btnReceive)
        btnReceive?.let {
            it.text = mContext.getString(R.string.receive_coin, coinStrLower)
        }

        // Receive button
        btnReceive?.singleClick {
            AnswerAnalytics.logEvent("camerapage_rewardDialog_receive_click")
            ToastUtils.showShortTextToast(mContext.getString(R.string.added_toast, coinStrLower))
            goBack()
        }

        // Fires on every dismissal, so tapping receive logs both the receive click and this close
        // event.
        setOnDismissListener {
            AnswerAnalytics.logEvent("camerapage_rewardDialog_close")
        }
    }

    /**
     * Dismissing here also triggers the dismiss listener set in init.
     */
    private fun goBack() {
        dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }
}
