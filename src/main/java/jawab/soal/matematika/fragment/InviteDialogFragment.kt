/*
 * Shows a centered, non-cancelable invite dialog that lists reward durations from remote config
 * for four invite levels and starts the invite flow. onCreate picks the no-title style,
 * onCreateView inflates the layout and runs initViewAndEvent to wire views, margins and text, and
 * onStart sizes the window once the dialog exists. The four InvitedStateView fields are filled
 * only in initViewAndEvent, so lightAvatar and completeCurrentRoundInvite change nothing if called
 * before it. show() logs the show event and adds the fragment itself.
 */
package jawab.soal.matematika.fragment

import analytics.AnswerAnalytics
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.setOnClick
import com.evlazo.common.ViewVisibilityUtils.setGoneAll as toGoneAll
import com.evlazo.common.visible as toVisible
import app.util.CommonUtils
import invite.InviteHelper
import jawab.soal.matematika.R
import jawab.soal.matematika.view.InvitedStateView
import app.remoteconfig.RemoteConfigHolder
import tracking.EventParams
import util.dpToPx
import util.dpToPxFloat
import util.setRoundedOutline

/**
 * create() or a restore builds it with no arguments, so every field is filled in from
 * the layout and remote config.
 */
class InviteDialogFragment : DialogFragment() {

    companion object {
        fun create(): InviteDialogFragment {
            return InviteDialogFragment()
        }
    }

    /**
     * Null until initViewAndEvent looks them up; the safe calls on them do nothing before that.
     */
    private var inviteOne: InvitedStateView? = null
    private var inviteTwo: InvitedStateView? = null
    private var inviteThree: InvitedStateView? = null
    private var inviteFour: InvitedStateView? = null

    private var thirdProgressLine: View? = null

    /**
     * Marks the first three levels INVITED, then reveals the third progress line and the fourth
     * level together.
     */
    private fun completeCurrentRoundInvite() {
        inviteOne?.updateState(InvitedStateView.InvitedState.INVITED)
        inviteTwo?.updateState(InvitedStateView.InvitedState.INVITED)
        inviteThree?.updateState(InvitedStateView.InvitedState.INVITED)
        thirdProgressLine?.toVisible()
        inviteFour?.toVisible()
    }

    private fun initViewAndEvent(root: View) {
        val container = root.findViewById<ConstraintLayout>(R.id.invite_container)
        // Clips the dialog container to 20dp rounded corners.
        container.setRoundedOutline(20.dpToPxFloat())

        val cancelBtn = root.findViewById<ImageView>(R.id.invite_dialog_cancel)
        cancelBtn.setOnClickListener { dismiss() }

        val content = root.findViewById<TextView>(R.id.invite_content)
        content.text = content.resources.getString(R.string.invite_dialog_content)
        content.marginOnBottom(40.dpToPx())
        content.setPadding(0, 58.dpToPx(), 0, 0)
        toGoneAll(
            root.findViewById<TextView>(R.id.level1_tv),
            root.findViewById<CheckBox>(R.id.invite_checkbox)
        )

        val loading = root.findViewById<ProgressBar>(R.id.invite_loading)
        val inviteBtn = root.findViewById<Button>(R.id.invite_friends)
        (inviteBtn.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            bottomMargin = 0
            inviteBtn.layoutParams = this
        }
        // Each click logs the invite event, shows the spinner and starts the invite with the
        // "ResultActivity" source, passing the spinner and this fragment to the dismiss action.
        inviteBtn.setOnClick {
            AnswerAnalytics.logEvent("result_inviteDialog_invite", params = EventParams.common())
            loading.toVisible()
            InviteHelper.startInvite(
                it.context,
                "ResultActivity",
                InviteDialogDismissAction(
                    loading,
                    this@InviteDialogFragment
                )
            )
        }

        inviteOne = root.findViewById(R.id.invite_level_1)
        inviteTwo = root.findViewById(R.id.invite_level_2)
        inviteThree = root.findViewById(R.id.invite_level_3)
        inviteFour = root.findViewById(R.id.invite_level_4)
        thirdProgressLine = root.findViewById(R.id.invite_level_third_progress)

        // Each remote config integer goes through CommonUtils.formatDuration before it reaches a
        // level view.
        val n1reward = RemoteConfigHolder.getIntValue("invite_ucreward_n1")
        val n2reward = RemoteConfigHolder.getIntValue("invite_ucreward_n2")
        val n3reward = RemoteConfigHolder.getIntValue("invite_ucreward_n3")

        inviteOne?.setRewardDuration(CommonUtils.formatDuration(root.context, n1reward))
        inviteTwo?.setRewardDuration(CommonUtils.formatDuration(root.context, n2reward))
        inviteThree?.setRewardDuration(CommonUtils.formatDuration(root.context, n3reward))
        // The fourth level shows the first level's reward again
        inviteFour?.setRewardDuration(
            CommonUtils.formatDuration(
                root.context,
                n1reward
            )
        )

        val bottomTip = root.findViewById<TextView>(R.id.bottom_tip_tv)
        val reward90Container = root.findViewById<ConstraintLayout>(R.id.invite_reward_container)
        val tipsTv = root.findViewById<TextView>(R.id.invite_tips)

        // The text after the tips is fixed at "0".
        val left = "0"
        val colorSpan =
            ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.color_FFE142, null))
        val tips = getString(R.string.invite_level_bottom_text)
        val spannableBuilder = SpannableStringBuilder()
        spannableBuilder.append(tips)
        spannableBuilder.append(" ")
        spannableBuilder.append(left)
        // The span runs from the end of the tips to the end of the builder, so it colors only the
        // space and "0": with a 10-character tips it covers indices 10 to 12.
        spannableBuilder.setSpan(colorSpan, tips.length, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        bottomTip.marginOnBottom(33.dpToPx())
        bottomTip.text = spannableBuilder

        reward90Container.marginOnBottom(53.dpToPx())
        tipsTv.marginOnBottom(21.dpToPx())

        // Runs after the level fields are assigned, so all three first levels really start
        // UNINVITED.
        lightAvatar()

        // Logs the close event on every dismissal, whether from the cancel button or another path.
        dialog?.setOnDismissListener {
            AnswerAnalytics.logEvent("result_inviteDialog_close", params = EventParams.common())
        }
    }

    /**
     * Sets the bottom margin only for ConstraintLayout params and reassigns layoutParams so the
     * view lays out again.
     */
    private fun View.marginOnBottom(margin: Int) {
        val params = this.layoutParams as? ConstraintLayout.LayoutParams
        params?.bottomMargin = margin
        this.layoutParams = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basic_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.invite_dialog_layout, container, false)
        initViewAndEvent(root)
        return root
    }

    private fun lightAvatar() {
        inviteOne?.updateState(InvitedStateView.InvitedState.UNINVITED)
        inviteTwo?.updateState(InvitedStateView.InvitedState.UNINVITED)
        inviteThree?.updateState(InvitedStateView.InvitedState.UNINVITED)
    }

    /**
     * Window sizing waits for onStart because the dialog window exists by then.
     */
    override fun onStart() {
        super.onStart()
        initWindowParams()
    }

    private fun initWindowParams() {
        dialog?.window?.run {
            attributes.run {
                this?.dimAmount = 0.5f
                this?.gravity = Gravity.CENTER
                // Width is the screen width minus 24dp, which leaves 12dp on each side once
                // centered.
                this?.width = DisplayLocaleUtils.getScreenWidth() - 24.dpToPx()
                this?.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setWindowAnimations(R.style.DialogAnimation)
            // Reassigning attributes pushes the edited values back to the window.
            attributes = attributes
        }
        // Back presses and outside touches no longer dismiss; the cancel button still does.
        isCancelable = false
    }

    fun show(manager: FragmentManager) {
        AnswerAnalytics.logEvent("result_inviteDialog_show", params = EventParams.common())
        val fragmentTransaction = manager.beginTransaction()
        if (this.isAdded) {
            fragmentTransaction.remove(this)
        }
        // Removes the fragment first when it is already added, then adds it under a tag built from
        // the current time. commitAllowingStateLoss lets the commit go ahead after state is saved.
        fragmentTransaction.add(this, System.currentTimeMillis().toString())
            .commitAllowingStateLoss()
    }
}
