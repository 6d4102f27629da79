/*
 * A Gson-mapped question record in which each property binds to the JSON key named in its
 * annotation, so that content serializes as question and inviteEntry as show_invite_friends_entry.
 */
package question

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so the class can be built without arguments. The properties are
 * private, so Kotlin callers cannot read them, but Gson still reaches them by reflection when the
 * controller serializes a question.
 */
data class Question(
    @field:SerializedName("id") private val id: String = "",
    @field:SerializedName("question") private val content: String = "",
    @field:SerializedName("answer") private val answer: String = "",
    @field:SerializedName("analysis") private val analysis: String = "",
    @field:SerializedName("knowledge") private val knowledge: String = "",
    @field:SerializedName("username") private val username: String = "",
    @field:SerializedName("isLocked") private val isLocked: Boolean = false,
    @field:SerializedName("hasUnlimitedCard") private val hasUnlimitedCard: Boolean = false,
    @field:SerializedName("rewardDuration") private val rewardDuration: String = "",
    @field:SerializedName("show_invite_friends_entry") private val inviteEntry: Boolean = false,
    @field:SerializedName("show_reward_ad_entry") private val rewardAdEntry: Boolean = false,
    @field:SerializedName("rewardDurationAfterAd") private val adRewardDuration: Int = 0
)
