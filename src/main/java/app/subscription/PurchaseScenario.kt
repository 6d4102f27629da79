/*
 * Each scenario holds its SubsConfig in a var on the enum constant, so one assignment updates it
 * for the whole process. shouldShow combines that config with the user's VIP state and free
 * searches.
 */
package app.subscription

import java.io.Serializable

/**
 * Where the subscription page is offered. Each scenario's config comes from remote config under
 * its key (FetchSubscriptionConfig); until then the default config applies.
 */
enum class PurchaseScenario(val key: String) : Serializable {
    FIRST_START("subs_first_start"),
    RESULT_BLOCK("subs_result_block"),
    QUERY_RESTRICT("subs_query_restrict"),
    REMOVE_AD("subs_remove_ad");

    var config: SubsConfig = SubsConfig.DEFAULT

    /** Whether the page is offered in this scenario. */
    fun isActive(): Boolean = config.switch

    /** Whether to show the page now: offered here, the user is not VIP, and for RESULT_BLOCK no free search is left. */
    fun shouldShow(): Boolean =
        isActive() && !VipManager.isVip && (this != RESULT_BLOCK || VipManager.freeSearchTimes <= 0)

    /** Analytics code: the remote key, whose third "_" part names the scenario ("start", "block"...). */
    val code: String get() = key

    /** Where the page was opened from (its label) and its A/B page ("A"...) are the scenario's own. */
    val source get() = this
    val abTest get() = this
    /**
     * The lowercased constant name, so RESULT_BLOCK gives result_block.
     */
    fun label(): String = name.lowercase()
    /**
     * Reads the current config on each call, so it follows a later fetch.
     */
    fun group(): String = config.page
}
