/*
 * Bottom sheet that asks the user to invite friends. It shows a reward duration from remote config
 * for each of four invite slots, a "do not show again" box saved in prefs, and two summary lines
 * ending in a highlighted count. The constructor inflates the layout, binds the views and wires
 * the listeners. Each onStart expands the sheet and rebuilds the summary lines. The invite button
 * hands off to InviteHelper only when online, passing an InviteDismissAction that wraps this
 * dialog. Callers use showWithRefreshedInfo to reset the avatars before showing.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import invite.InviteHelper
import app.remoteconfig.RemoteConfigHolder
import tracking.InviteEventParams
import app.util.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlazo.common.NetworkUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.ViewClickUtils
import com.evlazo.common.ViewVisibilityUtils
import jawab.soal.matematika.R
import jawab.soal.matematika.view.InvitedStateView

class BottomInviteFriendsDialog(val mContext: Context) : BottomSheetDialog(mContext, R.style.ExitPurchasePageTheme){
    /**
     * Not private, unlike the other views. It is made visible when an invite starts.
     */
    lateinit var progressBar: ProgressBar
    private lateinit var inviteOne : InvitedStateView
    private lateinit var inviteTwo : InvitedStateView
    private lateinit var inviteThree : InvitedStateView
    private lateinit var inviteFour : InvitedStateView
    private lateinit var inviteNow : Button
    private lateinit var doNotShowBox : CheckBox
    private lateinit var unlimitedCardRemains : TextView
    private lateinit var friendsInvited : TextView
    private lateinit var thirdProgressLine : View

    /**
     * Each !! throws if the layout lacks that id. This must run after setContentView, or every
     * lookup returns null.
     */
    private fun findViews(){
        inviteOne = findViewById(R.id.invite_one)!!
        inviteTwo = findViewById(R.id.invite_two)!!
        inviteThree = findViewById(R.id.invite_three)!!
        inviteFour = findViewById(R.id.invite_four)!!
        inviteNow = findViewById(R.id.invite_now)!!
        progressBar = findViewById(R.id.pb)!!
        doNotShowBox = findViewById(R.id.do_not_show_box)!!
        unlimitedCardRemains = findViewById(R.id.unlimited_card_remains)!!
        friendsInvited = findViewById(R.id.friends_invited)!!
        thirdProgressLine = findViewById(R.id.third_progress_line)!!
    }

    init {
        // In the platform Dialog, setCanceledOnTouchOutside(true) turns cancelable back on. After
        // these two calls, back and outside taps can still cancel the sheet.
        setCancelable(false)
        setCanceledOnTouchOutside(true)

        setContentView(R.layout.bottom_invite_friends)
        findViews()
        // Only three remote config keys exist. The fourth slot reuses the first reward below.
        val invite1Duration = RemoteConfigHolder.getIntValue("invite_ucreward_n1")
        val invite2Duration = RemoteConfigHolder.getIntValue("invite_ucreward_n2")
        val invite3Duration = RemoteConfigHolder.getIntValue("invite_ucreward_n3")
        inviteOne.setRewardDuration(CommonUtils.formatDuration(context, invite1Duration))
        inviteTwo.setRewardDuration(CommonUtils.formatDuration(context, invite2Duration))
        inviteThree.setRewardDuration(CommonUtils.formatDuration(context, invite3Duration))
        inviteFour.setRewardDuration(CommonUtils.formatDuration(context, invite1Duration))
        // Resets only the first three avatars to uninvited. The fourth slot keeps whatever state
        // its view starts with.
        lightAvatar()

        // Throttled, so rapid taps do not start several share flows.
        ViewClickUtils.setThrottledClickListener(inviteNow) {
            AnswerAnalytics.logEvent(
                "camerapage_inviteDialog_invite",
                label = InviteEventParams.label(),
                detail = InviteEventParams.detail()
            )
            if(NetworkUtils.isNetworkConnected()) {
                ViewVisibilityUtils.setVisible(progressBar)
                // The simple class name of the hosting context is passed as the origin name.
                InviteHelper.inviteFriends(mContext, mContext::class.java.simpleName, InviteDismissAction(this))
            }else{
                ToastUtils.showShortToast(R.string.invite_text)
            }
        }
        // The same string is used as both the prefs name and the key. A missing prefs file reads
        // as unchecked.
        doNotShowBox.isChecked = PrefsUtils.getPrefs("do_not_show_again")?.getBoolean("do_not_show_again", false) ?: false
        // The listener is attached after the saved state is restored, so restoring it neither logs
        // an event nor rewrites the pref.
        doNotShowBox.setOnCheckedChangeListener { _, isChecked ->
            AnswerAnalytics.logEvent(
                "camerapage_inviteDialog_dontshowagain",
                label = InviteEventParams.label(),
                detail = InviteEventParams.detail()
            )
            PrefsUtils.putBooleanPref("do_not_show_again", isChecked)
        }
        // Runs on every dismissal, whether from back, an outside tap or goBack, so the close event
        // covers all of them.
        setOnDismissListener {
            AnswerAnalytics.logEvent(
                "camerapage_inviteDialog_close",
                label = InviteEventParams.label(),
                detail = InviteEventParams.detail()
            )
        }
    }

    /**
     * Marks the first three slots invited, then reveals the fourth slot and the line leading to
     * it.
     */
    private fun completeCurrentRoundInvite() {
        inviteOne.updateState(InvitedStateView.InvitedState.INVITED)
        inviteTwo.updateState(InvitedStateView.InvitedState.INVITED)
        inviteThree.updateState(InvitedStateView.InvitedState.INVITED)
        ViewVisibilityUtils.setVisible(thirdProgressLine)
        ViewVisibilityUtils.setVisible(inviteFour)
    }

    private fun goBack() {
        dismiss()
    }

    /**
     * super.onBackPressed cancels the sheet when it is cancelable. goBack then dismisses it in any
     * case, so back always closes the sheet.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material container for the sheet. If it is absent, this
        // returns early and the summary lines below are not refreshed.
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Expanded so the whole sheet shows at once, without the user dragging it up.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        showInvitedFriends()
        showUnlimitedCardExpire()
    }

    private fun lightAvatar(){
        inviteOne.updateState(InvitedStateView.InvitedState.UNINVITED)
        inviteTwo.updateState(InvitedStateView.InvitedState.UNINVITED)
        inviteThree.updateState(InvitedStateView.InvitedState.UNINVITED)
    }

    private fun showInvitedFriends() {
        // The count is fixed at 0 here.
        val count = 0
        val countStr = count.toString()
        val colorSpan = ForegroundColorSpan(ResourcesCompat.getColor(mContext.resources, R.color.yellow, null))
        val friendsInvitedStr = mContext.getString(R.string.friends_invited)
        val builder = SpannableStringBuilder()
        builder.append(friendsInvitedStr).append(" ").append(countStr)
        // The span runs from the end of the label to the end of the text, so it colors the space
        // and the count. With a 15-character label, the text is 17 characters long and positions
        // 15 to 17 turn yellow.
        builder.setSpan(colorSpan, friendsInvitedStr.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        friendsInvited.text = builder
    }

    private fun showUnlimitedCardExpire(){
        val count = 0
        // Gives "0 " followed by the day string. Only this part is lowercased below, and the label
        // keeps its case.
        val countStr = "$count ${context.resources.getString(R.string.day)}"
        val colorSpan = ForegroundColorSpan(ResourcesCompat.getColor(mContext.resources, R.color.yellow, null))
        val unlimitedCardExpireStr = mContext.getString(R.string.unlimited_card_remain)
        val builder = SpannableStringBuilder()
        builder.append(unlimitedCardExpireStr).append(" ").append(countStr.lowercase())
        // As in showInvitedFriends, the yellow span starts at the label's end, covering the space,
        // the count and the day word.
        builder.setSpan(colorSpan, unlimitedCardExpireStr.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        unlimitedCardRemains.text = builder
    }

    /**
     * When offline the sheet is not shown at all, and a toast appears in its place.
     */
    fun showWithRefreshedInfo(){
        if(NetworkUtils.isNetworkConnected()){
            lightAvatar()
            show()
        }else{
            ToastUtils.showShortToast(R.string.invite_text)
        }
    }

    fun hideDoNotShowBox(){
        ViewVisibilityUtils.setGone(doNotShowBox)
    }

    fun showDoNotShowBox(){
        ViewVisibilityUtils.setVisible(doNotShowBox)
    }

}
