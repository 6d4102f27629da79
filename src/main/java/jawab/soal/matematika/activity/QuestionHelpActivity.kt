/*
 * Hosts a photo-tips help web page, with the page language taken from the display locale. It
 * exposes one bridge method that lets the page start the crop demo.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import webbridge.BridgeMethod
import com.evlazo.common.DisplayLocaleUtils
import handler.BridgeHandler
import jawab.soal.matematika.R
import message.BridgeMessage

class QuestionHelpActivity : BaseYdkActivity() {

    override val toolbarTitleResId: Int
        get() = R.string.title_help_bar_title

    /**
     * The language code is read once, when the activity is constructed.
     */
    override val url: String =
        "https://help.example/inter-web/search-ques/photo-tips/dist/index.html?lang=" + DisplayLocaleUtils.getLanguageCode()

    @BridgeMethod
    fun toPhotoExample(): BridgeHandler = object : BridgeHandler() {
        override fun handle(message: BridgeMessage) {
            // The event is logged first, then the crop demo opens from this activity.
            AnswerAnalytics.logEvent("instruction_tryexample")
            CropNavigator.startCropDemo(this@QuestionHelpActivity)
        }
    }
}
