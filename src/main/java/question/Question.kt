package question

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every property has a default, so a no-argument constructor exists. Several property names differ
 * from their JSON keys, which the annotations carry. rewardDurationAfterAd is an Int while
 * rewardDuration is a String.
 */
data class Question(
    @field:JsonField("id") private val id: String = "",
    @field:JsonField("question") private val content: String = "",
    @field:JsonField("answer") private val answer: String = "",
    @field:JsonField("analysis") private val analysis: String = "",
    @field:JsonField("knowledge") private val knowledge: String = "",
    @field:JsonField("username") private val username: String = "",
    @field:JsonField("isLocked") private val isLocked: Boolean = false,
    @field:JsonField("hasUnlimitedCard") private val hasUnlimitedCard: Boolean = false,
    @field:JsonField("rewardDuration") private val rewardDuration: String = "",
    @field:JsonField("show_invite_friends_entry") private val inviteEntry: Boolean = false,
    @field:JsonField("show_reward_ad_entry") private val rewardAdEntry: Boolean = false,
    @field:JsonField("rewardDurationAfterAd") private val adRewardDuration: Int = 0
)
