/*
 * Names the steps of an ad's life; each label is the exact event name sent, so changing one
 * changes the analytics event.
 */
package app.ad

/** One step of an ad's life; label is the name of the event AdConfig.logAdEvent sends. */
enum class AdEvent(val label: String) {
    VISIT("ad_visit"),
    PUBSHOW("ad_pubshow"),
    REQUEST("ad_request"),
    PRELOAD("ad_preload"),
    LOADED("ad_loaded"),
    REQUEST_ERROR("ad_request_error"),
    FILL("ad_fill"),
    SHOW("ad_show"),
    IMPRESSION("ad_impression"),
    CLICK("ad_click"),
    REWARDED("ad_rewarded"),
}
