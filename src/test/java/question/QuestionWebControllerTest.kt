/*
 * Tests QuestionWebController by playing the answer page against the WebViewJavascriptBridge
 * interface that Robolectric's WebView shadow records. call() hands a JSON batch of messages to
 * _flushMessageQueue, lets the main looper run the handlers, and then reads the replies from
 * _fetchQueue. The page-loaded, height and image-preview callbacks are overridden to append to
 * events. The tests therefore check both the JSON replies and the order in which the callbacks
 * ran.
 */
package question

import android.webkit.WebView
import com.google.gson.JsonParser
import com.youdao.jssdk.model.ImageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import webbridge.WebViewJavascriptBridge

/** The answer page's calls over the JS bridge, as question.html makes them. */
@RunWith(RobolectricTestRunner::class)
class QuestionWebControllerTest {
    /**
     * The WebView needs a fully set-up activity as its context and is made that activity's content
     * view.
     */
    private val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    private val webView = WebView(activity).also { activity.setContentView(it) }
    private val events = mutableListOf<String>()
    /**
     * Declared before page, because the bridge interface that page looks up exists only after the
     * controller has been built on this WebView.
     */
    private val controller = object : QuestionWebController(webView) {
        override fun onPageLoaded() { events += "loaded" }
        override fun onWebViewHeight(height: Float) { events += "height $height" }
        override fun onImageInfo(imageInfo: ImageInfo?) { events += "image ${imageInfo?.current}" }
    }
    private val page = shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge_") as WebViewJavascriptBridge.JsInterface

    /** The page calls, the app answers through its queue, the page fetches the answer. */
    private fun call(json: String): List<com.google.gson.JsonObject> {
        page._flushMessageQueue(json)
        // The handlers run as main-looper tasks, so the reply queue holds their answers only after
        // idling.
        ShadowLooper.idleMainLooper()
        return JsonParser.parseString(page._fetchQueue()).asJsonArray.map { it.asJsonObject }
    }

    @Test
    fun pageGetsTheQuestionAndReportsItsLoadHeightAndImages() {
        controller.question = Question(id = "q1", content = "2x + 3 = 11", answer = "x = 4")
        val answer = call("""[{"handlerName":"getQuestionData","callbackId":"cb_1","data":{}}]""").single()
        assertEquals("cb_1", answer["responseId"].asString)
        // The reply goes back under the call's callbackId as responseId. The app tells the page to
        // fetch it by loading this javascript: URL.
        assertEquals("javascript:WebViewJavascriptBridge._androidDispatchRequest()", shadowOf(webView).lastLoadedUrl)
        val data = answer["data"].asJsonObject
        // A found question answers code 1000. Its data is a JSON string holding an array, hence
        // the second parse below.
        assertEquals(1000, data["code"].asInt)
        val question = JsonParser.parseString(data["data"].asString).asJsonArray[0].asJsonObject
        assertEquals("2x + 3 = 11", question["question"].asString)
        assertEquals("x = 4", question["answer"].asString)

        call("""[{"handlerName":"pageLoaded","data":{}},{"handlerName":"webViewHeight","data":{"wvHeight":320}},""" +
            """{"handlerName":"previewImage","data":{"current":"https://img/1.png","urls":["https://img/1.png"]}}]""")
        // Callbacks do not follow the batch order: previewImage was sent last but its event comes
        // first. The height 320 arrives as the Float 320.0.
        assertEquals(listOf("image https://img/1.png", "loaded", "height 320.0"), events)
    }

    @Test
    fun missingQuestionUnknownCallAndBadHeightAreAnsweredAsErrors() {
        // controller.question is never set in this test, so getQuestionData answers code 500.
        val noQuestion = call("""[{"handlerName":"getQuestionData","callbackId":"cb_1","data":{}}]""").single()
        assertEquals(500, noQuestion["data"].asJsonObject["code"].asInt)

        // An unknown handler name still gets a reply under its callbackId, with code 1004.
        val unknown = call("""[{"handlerName":"noSuchCall","callbackId":"cb_2","data":{}}]""").single()
        assertEquals("cb_2", unknown["responseId"].asString)
        assertEquals(1004, unknown["data"].asJsonObject["code"].asInt)

        call("""[{"handlerName":"webViewHeight","data":{}}]""")
        // A webViewHeight message without wvHeight still calls onWebViewHeight, with -1.0.
        assertEquals(listOf("height -1.0"), events)
    }
}
