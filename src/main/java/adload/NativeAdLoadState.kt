/*
 * Two flags, both false until set separately, that record the native ad's conditions.
 */
package adload

/** The answer page's two conditions for its native ad: the page is resumed and its web page loaded. */
class NativeAdLoadState {
    var pageLoaded = false
    var resumed = false
}
