/*
 * Shows an invite status row made of an icon, a check mark and two reward texts. updateState swaps
 * the icon, shows or hides the check mark, and recolours both texts together through
 * syncRewardCardColor. setRewardDuration fills the duration text on its own, so the two calls can
 * come in any order.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import jawab.soal.matematika.R
import com.evlazo.common.setGone as hide
import com.evlazo.common.visible as show

class InvitedStateView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    enum class InvitedState {
        INVITED,
        UNINVITED
    }

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private lateinit var ivInvite: ImageView

    private lateinit var inviteChecked: ImageView

    private lateinit var rewardDuration: TextView

    private lateinit var unlimitedCard: TextView

    init {
        // Passing this as the root attaches the layout to this view and returns this view, so the
        // lookups below search its children.
        val view = layoutInflater.inflate(R.layout.layout_invited_state, this)
        ivInvite = view.findViewById(R.id.ivInvite)
        inviteChecked = view.findViewById(R.id.inviteChecked)
        rewardDuration = view.findViewById(R.id.rewardDuration)
        unlimitedCard = view.findViewById(R.id.unlimitedCard)
    }

    /**
     * Resolves the colour with no theme and applies it to both texts so they always match.
     */
    private fun syncRewardCardColor(@ColorRes id: Int) {
        val color = ResourcesCompat.getColor(context.resources, id, null)
        rewardDuration.setTextColor(color)
        unlimitedCard.setTextColor(color)
    }

    fun setRewardDuration(reward: String) {
        // Joins the prefix and the reward with a space, e.g. "3 days" becomes "+ 3 days".
        val text = "$REWARD_DURATION_PREFIX $reward"
        rewardDuration.text = text
    }

    fun updateState(state: InvitedState) {
        when (state) {
            InvitedState.INVITED -> {
                ivInvite.setImageResource(R.drawable.ic_invite)
                inviteChecked.show()

                syncRewardCardColor(R.color.gray_415_card_unlimited)
            }

            InvitedState.UNINVITED -> {
                ivInvite.setImageResource(R.drawable.ic_invited)
                inviteChecked.hide()

                syncRewardCardColor(R.color.green_4CAF50_card_unlimited)
            }
        }
    }

    companion object {
        const val REWARD_DURATION_PREFIX = "+"
    }
}
