/*
 * Names the ad slots; each label has to match the space names in the remote configs and is what
 * the events report as ad_space.
 */
package app.ad

/**
 * Where an ad shows. label names the placement in the remote ad configs ("space", several joined
 * with /) and in the ad events (ad_space); NONE is a placement no config names.
 */
enum class AdPlacement(val label: String) {
    NONE(""),
    QUERY_RESULT("query_result"),
    QUERY_RESULT2("query_result2"),
    QUERY_RESULT3("query_result3"),
    QUERY_BACK("query_back"),
    QUERY_GET_REWARD("query_get_reward"),
    QUERY_RESULT_REWARDED("query_result_rewarded"),
    QUERY_NO_RESULT("query_no_result"),
    BLOCK_MASK_BOTTOM("block_mask_bottom"),
}
