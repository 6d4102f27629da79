/*
 * Opens the FAQ and photo-tips screens and plays the part of their web pages. It calls the
 * bridge's Java interface directly with the JSON message queue that bridge.js would flush. call()
 * pushes one handler message and then idles the main looper, because the handler runs there. The
 * tests then check which activity the handler started. The FAQ test also checks that back walks
 * the WebView history before it closes the screen.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import jawab.soal.matematika.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import webbridge.WebViewJavascriptBridge

/** The FAQ and photo-tips pages: web pages whose buttons call the app over the JS bridge. */
@RunWith(RobolectricTestRunner::class)
class HelpPagesTest {

    /**
     * The object registered under this name is the one the page's script calls into.
     */
    private fun page(webView: WebView) =
        shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge_") as WebViewJavascriptBridge.JsInterface

    /** The page calls handler as bridge.js sends it. */
    private fun call(webView: WebView, handler: String) {
        // A one-message array naming the handler, with empty data.
        page(webView)._flushMessageQueue("""[{"handlerName":"$handler","data":{}}]""")
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun faqFeedbackButtonOpensFeedbackAndBackGoesThroughThePagesFirst() {
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals(activity.getString(R.string.faq_title), activity.findViewById<android.widget.TextView>(R.id.toolbar_title).text)
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("file:///android_asset/faq/index.html?lang="))
        val html = activity.assets.open("faq/index.html").bufferedReader().readText()
        // The bundled page loads bridge.js and calls the same toFeedback handler, so the name used
        // below matches the real page.
        assertTrue(html.contains("../questiondetail/bridge.js") && html.contains("callHandler('toFeedback'"))

        call(webView, "toFeedback")
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // the user went on to a second page in the FAQ
        shadowOf(webView).pushEntryToHistory(url)
        // Two history entries: after one goBack only the first remains, so the first back stays on
        // the screen and the second finishes it.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/faq/index.html#answer-2")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cameraHelpIconOpensPhotoTipsWhoseTryExampleOpensTheCropDemo() {
        // Reuses startCamera so the screen is past its guide and its start-up intents are drained.
        val camera = CameraActivityTest.startCamera()
        camera.findViewById<View>(R.id.iv_help).performClick()
        val help: Intent = shadowOf(camera).nextStartedActivity
        assertEquals(QuestionHelpActivity::class.java.name, help.component!!.className)
        val activity = Robolectric.buildActivity(QuestionHelpActivity::class.java, help).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        // Unlike the FAQ's bundled asset, the photo-tips page loads from the help server's
        // address.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://help.example/"))

        call(webView, "toPhotoExample")
        val crop: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("jawab.soal.matematika.activity.CropActivity", crop.component!!.className)
        // The try-example handler opens the crop screen with the same demo URI the camera guide
        // uses.
        assertEquals(CropNavigator.getDemoUri().toString(), crop.getStringExtra("PHOTO_KEY"))
    }
}
