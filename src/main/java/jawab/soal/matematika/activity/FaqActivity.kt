package jawab.soal.matematika.activity

import android.content.Context
import android.content.Intent
import bridgecallback.FeedbackCallback
import bridgeevent.Event
import com.evlazo.common.DisplayLocaleUtils
import jawab.soal.matematika.R
import webbridge.BridgeMethod

class FaqActivity : BaseYdkActivity() {
    /**
     * Built once when the activity is created, so a later language change is only seen after the
     * activity is recreated.
     */
    private val url = "file:///android_asset/faq/index.html?lang=" + DisplayLocaleUtils.getLanguageCode()

    override fun getToolbarTitleResId(): Int {
        return R.string.faq_title
    }

    public override fun getUrl(): String {
        return url
    }

    /**
     * Each call returns a new callback that opens FeedbackActivity when its event fires.
     */
    @BridgeMethod
    fun toFeedback(): FeedbackCallback {
        return object : FeedbackCallback() {
            override fun onEvent(event: Event) {
                var context: Context? = this@FaqActivity
                if (context != null) {
                    context.startActivity(
                        Intent(
                            context,
                            FeedbackActivity::class.java
                        )
                    )
                }
            }
        }
    }
}
