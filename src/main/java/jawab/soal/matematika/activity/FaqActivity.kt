/*
 * Loads a bundled FAQ web page with the current display language as a query parameter, and exposes
 * one bridge method that the page calls to open FeedbackActivity.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import com.evlazo.common.DisplayLocaleUtils
import handler.BridgeHandler
import jawab.soal.matematika.R
import message.BridgeMessage
import webbridge.BridgeMethod

class FaqActivity : BaseYdkActivity() {
    /**
     * The URL is built when the activity instance is created, so a later language change only
     * applies to a new instance.
     */
    override val url = "file:///android_asset/faq/index.html?lang=" + DisplayLocaleUtils.getLanguageCode()

    override val toolbarTitleResId: Int
        get() = R.string.faq_title

    @BridgeMethod
    fun toFeedback(): BridgeHandler {
        return object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                startActivity(
                    Intent(
                        this@FaqActivity,
                        FeedbackActivity::class.java
                    )
                )
            }
        }
    }
}
