/*
 * One Robolectric test builds three screens that no other screen opens and checks that each
 * starts. The LaTeX test page loads a question page bundled in assets, and the UI demo shows its
 * toolbar title. The web screen loads the url given in its url extra and finishes at once when no
 * url is given.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import jawab.soal.matematika.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens nothing opens (LaTeX test, UI demo, web page) still start from their manifest entries. */
@RunWith(RobolectricTestRunner::class)
class UnroutedScreensTest {

    @Test
    fun latexTestUiDemoAndWebPageStart() {
        val latex = Robolectric.buildActivity(LatexTestActivity::class.java).setup().get()
        // lastLoadedUrl from the WebView shadow records what the screen asked to load, without any
        // page being rendered.
        assertEquals("file:///android_asset/questiondetail/index.html#question?qid=eb18d06d8a18676ac9cc307a3a7c4c61",
            shadowOf(latex.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        val demo = Robolectric.buildActivity(UiDemoActivity::class.java).setup().get()
        assertEquals("Modes of use", demo.findViewById<TextView>(R.id.toolbar_title).text.toString())

        // The url extra is the web screen's only input, and the screen loads it unchanged.
        val page = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("url", "https://docs.example/faq.html")
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        assertEquals("https://docs.example/faq.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // without a url there is nothing to show
        assertTrue(Robolectric.buildActivity(WebActivity::class.java).setup().get().isFinishing)
    }
}
