/*
 * Drives the OCR translation screen under Robolectric against the server from StandInServerRule.
 * Most tests get their input intent by pressing the camera screen's shutter in translate mode,
 * build the OCR activity from it and wait until the render view turns visible. Network state is
 * switched through the shadow ConnectivityManager. Word taps are made by dispatching touch events
 * on the word-taking view and then reading back the application's latest popup window. What the
 * screen sent is read from the server rule. The tap-tip flag and the user's country are static, so
 * the After method puts both back for the next test.
 */
package jawab.soal.matematika.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.StandInServerRule
import app.util.TextResult
import com.google.gson.Gson
import app.guide.GuideState
import jawab.soal.matematika.R
import jawab.soal.matematika.view.CameraFunctionSwitch.CameraFunctionState
import jawab.soal.matematika.view.PhotoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import jawab.soal.matematika.view.DefinitionPopup
import jawab.soal.matematika.activity.PhotoTestSupport.waitFor
import search.Country
import search.UserSession
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OcrActivityTest {

    /**
     * Tests read what the screen sent from this rule, either through last(path).field(name) or
     * through the raw server.requests list.
     */
    @get:Rule
    val server = StandInServerRule()

    /**
     * GuideState.tapTipShown and UserSession.country are static, so without this a value set by
     * one test would be seen by the next. With it, the one-time tap tip appears again, and a test
     * that set Indonesia cannot change another test's language.
     */
    @After
    fun reset() {
        GuideState.tapTipShown = false
        UserSession.country = Country.EMPTY
    }

    /** A photo taken by the camera screen's shutter in translate mode, handed to the OCR screen. */
    private fun takeTranslatePhoto(): Intent {
        val camera = CameraActivityTest.startCamera()
        // Clicking thirdItem must switch the bar to TRANSLATE, as the assertion checks. The 300 ms
        // idle first runs the main-looper tasks due in that span, so the switch has landed before
        // its state is read and before the shutter is pressed.
        camera.cameraButton.thirdItem.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(CameraFunctionState.TRANSLATE, camera.cameraButtonState)
        camera.findViewById<View>(R.id.iv_shutter).performClick()
        // Robolectric only records the intent the shutter started, without running the OCR screen.
        // It is returned so startOcr can build the activity from it.
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(OcrActivity::class.java.name, next.component!!.className)
        return next
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so a test gets a screen that is
     * already resumed and shown.
     */
    private fun startOcr(intent: Intent = takeTranslatePhoto()): OcrActivity =
        Robolectric.buildActivity(OcrActivity::class.java, intent).setup().get()

    /**
     * Polls through waitFor until the render view, where the translated rendering is drawn,
     * becomes visible. It returns the same activity so calls can be chained.
     */
    private fun translated(activity: OcrActivity): OcrActivity {
        waitFor("the translation") { activity.findViewById<View>(R.id.ivRenderView).visibility == View.VISIBLE }
        return activity
    }

    /**
     * A connected Wi-Fi NetworkInfo built once per test instance. setNetwork swaps between it and
     * null, so the active network is seen as either present or missing.
     */
    private val connectedNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)

    private fun setNetwork(connected: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (connected) connectedNetwork else null)
    }

    @Test
    fun shutterInTranslateModeShowsTheTranslatedOverlayAndSwitchesToTheOriginal() {
        val activity = translated(startOcr())

        // the translated rendering from the stand-in: its first line drawn dark over the white photo
        val render = activity.findViewById<PhotoView>(R.id.ivRenderView)
        // The rendering is checked by pixels. band is a seventh of the height, and the scan covers
        // rows band up to 2·band across the middle 80% of the width, looking for any pixel whose
        // red is below 100. On a 1000×700 bitmap that is rows 100 to 199 and columns 100 to 899.
        val bitmap = (render.drawable as BitmapDrawable).bitmap
        val band = bitmap.height / 7
        val dark = (bitmap.width / 10 until bitmap.width * 9 / 10).any { x ->
            (band until 2 * band).any { y -> Color.red(bitmap.getPixel(x, y)) < 100 }
        }
        assertTrue(dark)
        // While the translation shows, both the original preview and the word-taking layer stay
        // gone.
        assertEquals(View.GONE, activity.ivPreview.visibility)
        assertEquals(View.GONE, activity.ocrWordTake.visibility)

        // the original, with the tap tip once, hidden after 2.5 s
        activity.findViewById<View>(R.id.tvItemEn).performClick()
        assertEquals(View.VISIBLE, activity.ivPreview.visibility)
        assertEquals(View.GONE, render.visibility)
        assertTrue(activity.ocrWordTake.enableTakeWord)
        val tip = activity.findViewById<View>(R.id.tvTapTip)
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(GuideState.tapTipShown)
        // The two idles bracket the 2.5 s hiding time. At 2400 ms the tip is still visible, and
        // 200 ms later, 2600 ms in all, it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertEquals(View.VISIBLE, tip.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, tip.visibility)
    }

    /** Taps the first word the stand-in laid on the photo (its first line, left half). */
    private fun tapFirstWord(activity: OcrActivity): DefinitionPopup {
        // Word taking is switched on only on the original, so the tap first switches to it. The
        // idle then lets pending work run before the view's size is read.
        activity.findViewById<View>(R.id.tvItemEn).performClick()
        ShadowLooper.idleMainLooper()
        val view = activity.ocrWordTake
        // The tap point is 15% across and 1.5/7 down, which is inside the band where the first
        // test found ink. On a 1000×700 view that is (150, 150).
        val x = view.width * 0.15f
        val y = view.height * 1.5f / 7
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make one tap. Both events pass the same
        // downTime, which is the first argument of MotionEvent.obtain.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // The popup is taken as the application's latest PopupWindow, so no other popup may open
        // between the tap and this read.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as DefinitionPopup
    }

    @Test
    fun zoomingOneViewCarriesToTheOtherAndStopsWordTaking() {
        val activity = translated(startOcr())
        activity.findViewById<View>(R.id.tvItemEn).performClick()
        val controller = activity.ivPreview.controller
        // The zoom to 2× about (10,10) is set on the controller's state and then pushed with
        // updateState() before word taking is checked.
        controller.state.zoomTo(2f, 10f, 10f)
        controller.updateState()
        assertFalse(activity.ocrWordTake.enableTakeWord)

        // Switching to the translation with tvItemId must carry the zoom over, so the render
        // view's state matrix equals the preview's.
        activity.findViewById<View>(R.id.tvItemId).performClick()
        val render = activity.findViewById<PhotoView>(R.id.ivRenderView)
        assertEquals(activity.ivPreview.getStateMatrix(), render.getStateMatrix())
        assertEquals(View.VISIBLE, render.visibility)

        // Back at 1×, word taking resumes, so it follows the zoom level in both directions.
        controller.state.zoomTo(1f, 10f, 10f)
        controller.updateState()
        assertTrue(activity.ocrWordTake.enableTakeWord)
    }

    @Test
    fun zoomingTheOriginalStillStopsWordTakingAfterItsViewIsAttachedAgain() {
        val activity = translated(startOcr())
        activity.findViewById<View>(R.id.tvItemEn).performClick()
        val preview = activity.ivPreview
        // Removing the preview and adding it back at the same index detaches and reattaches it. A
        // zoom made after that must still switch word taking off, so the link between the two
        // views has to survive a detach.
        val parent = preview.parent as ViewGroup
        val index = parent.indexOfChild(preview)
        parent.removeView(preview)
        parent.addView(preview, index)
        preview.controller.state.zoomTo(2f, 10f, 10f)
        preview.controller.updateState()
        assertFalse(activity.ocrWordTake.enableTakeWord)
    }

    /**
     * The screen's own drawing of a translation that comes without the server's rendering (lines on
     * a 1000 px square image), and the preview's pixels per image pixel.
     */
    private fun drawnTranslation(textLines: String, angle: Float = 0f): Pair<Bitmap, Float> {
        val activity = translated(startOcr())
        // The JSON carries no rendered image, only imageSize 1000×1000, the angle and the lines,
        // which leaves the screen to draw the lines itself into the render view.
        activity.handleTranslateResult(Gson().fromJson(
            "{\"degree\":0,\"angle\":$angle,\"imageSize\":[1000,1000],\"textLines\":$textLines}", TextResult::class.java))
        val render = activity.findViewById<PhotoView>(R.id.ivRenderView)
        // The drawable is painted into a bitmap the size of the render view's layout params. The
        // second value, width/1000, turns image coordinates into bitmap pixels; for a 500 px wide
        // view it is 0.5.
        val bitmap = Bitmap.createBitmap(render.layoutParams.width, render.layoutParams.height, Bitmap.Config.ARGB_8888)
        render.drawable.draw(Canvas(bitmap))
        return bitmap to render.layoutParams.width / 1000f
    }

    /**
     * Builds one text line's JSON with its box. text is inserted without escaping, so it must not
     * contain quotes.
     */
    private fun line(text: String, left: Int, top: Int, right: Int, bottom: Int) =
        "{\"text\":\"$text\",\"box\":{\"left\":$left,\"top\":$top,\"right\":$right,\"bottom\":$bottom}}"

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTranslationDrawnHereIsTurnedByItsAngle() {
        // the box (100,50)-(400,150) turned 30° about the corner: its middle (250,100) comes to (166,212)
        val (bitmap, scale) = drawnTranslation("[${line(" ", 100, 50, 400, 150)}]", 30f)
        // Positions are multiplied by scale, so the turned middle (166,212) lands at (83,106) in a
        // 500 px wide bitmap. Full alpha there and zero alpha at the unturned middle means that a
        // drawing without the turn would fail both checks.
        assertEquals(255, Color.alpha(bitmap.getPixel((166 * scale).toInt(), (212 * scale).toInt())))
        assertEquals(0, Color.alpha(bitmap.getPixel((250 * scale).toInt(), (100 * scale).toInt())))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun linesWithoutTheirOwnSizeAreDrawnAlikeAfterALongLineShrinks() {
        // two like lines without a text size, a long one shrunk into a thin box between them
        val (bitmap, scale) = drawnTranslation("[${line("H", 100, 0, 500, 300)}, ${line("long ".repeat(40), 100, 350, 900, 400)}, " +
            "${line("H", 100, 500, 500, 800)}]")
        // Counts the rows, within the 300 image-pixel span starting at top, that hold at least one
        // opaque pixel with red below 128. Both H lines are 300 tall, so their counts compare like
        // for like.
        fun inkRows(top: Int) = ((top * scale).toInt() until ((top + 300) * scale).toInt()).count { y ->
            (0 until bitmap.width).any { x -> Color.alpha(bitmap.getPixel(x, y)) == 255 && Color.red(bitmap.getPixel(x, y)) < 128 }
        }
        // Ink in the first line shows it was drawn. The two H lines differing by at most one row
        // shows that shrinking the long line between them did not change the size the other two
        // get.
        assertTrue(inkRows(0) > 3)
        assertTrue(Math.abs(inkRows(0) - inkRows(500)) <= 1)
    }

    @Test
    fun withoutNetworkItOffersRetryAndTranslatesOnRetry() {
        // With the network cut before the screen starts, it must offer retry, show the
        // not-connected tip and send no OCR request at all.
        setNetwork(false)
        val activity = startOcr()
        ShadowLooper.idleMainLooper()
        val action = activity.findViewById<TextView>(R.id.btnAction)
        assertEquals(activity.getString(R.string.ocr_retry), action.text.toString())
        assertEquals(activity.getString(R.string.network_not_connected), activity.findViewById<TextView>(R.id.tvErrorTip).text.toString())
        assertTrue(server.server.requests.none { it.path.endsWith("/api/ocrtrans-raw") })

        // The network comes back before retry is tapped. Once the translation shows, both the
        // error tip and the action button are gone.
        setNetwork(true)
        action.performClick()
        translated(activity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flErrorTip).visibility)
        assertEquals(View.GONE, action.visibility)
    }

    @Test
    fun aPhotoWithNoTextFoundAsksForARetakeWhichGoesBackToTheCamera() {
        // a server that finds no text in any photo
        server.answeringEvery("{\"degree\":0,\"lines\":[],\"textLines\":[]}") {
            val activity = startOcr()
            val action = activity.findViewById<TextView>(R.id.btnAction)
            // The action button becomes visible only once the answer has been handled, so its
            // visibility is what the test waits on.
            waitFor("the answer") { action.visibility == View.VISIBLE }
            assertEquals(activity.getString(R.string.ocr_retake), action.text.toString())
            assertEquals(activity.getString(R.string.hint_picture_translate_fail), activity.findViewById<TextView>(R.id.tvErrorTip).text.toString())
            // Retake is checked only through isFinishing, not through a new intent.
            action.performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun aPhotoThatIsGoneClosesTheScreen() {
        // The file is never written, so the Uri points at nothing. The screen must then toast the
        // decode-fail text, finish and send no OCR request.
        val missing = File(RuntimeEnvironment.getApplication().cacheDir, "deleted-photo.jpg")
        val intent = Intent(RuntimeEnvironment.getApplication(), OcrActivity::class.java)
            .putExtra("PHOTO_KEY", Uri.fromFile(missing).toString())
        val activity = startOcr(intent)
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.hint_picture_decode_fail), ShadowToast.getTextOfLatestToast())
        assertTrue(server.server.requests.none { it.path.endsWith("/api/ocrtrans-raw") })
    }

    @Test
    fun tappingAWordShowsItsDefinitionPlaysItAndDismissingClearsTheHighlight() {
        val activity = translated(startOcr())
        // The popup shows the tapped word as its title at once. The definition then comes from
        // /intersearch, whose q field must be that word, and waitFor polls until the answer's text
        // arrives.
        val popup = tapFirstWord(activity)
        assertTrue(popup.isShowing)
        assertNotNull(activity.ocrWordTake.highlightRect)
        assertEquals("equation", popup.titleView.text.toString())
        waitFor("the definition") { popup.definitionText.text.contains("persamaan") }
        assertEquals("equation", server.last("/intersearch").field("q"))
        assertTrue(popup.definitionText.text.startsWith("n."))
        assertEquals(View.VISIBLE, popup.speakerButton.visibility)
        assertEquals(View.GONE, popup.progressBar.visibility)

        // the pronunciation: prepared, then its frames run while it plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(popup.definition!!.audioUrl), ShadowMediaPlayer.MediaInfo(1000, 0))
        popup.voiceButton.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(popup.mediaPlayer!!.isPlaying)
        assertEquals(popup.spinnerFrames, popup.loadingIcon.drawable)
        assertTrue(popup.spinnerFrames!!.isRunning)

        // Tapping the popup's content dismisses it, and the dismissal must also clear the
        // highlighted word's rect.
        popup.contentView.performClick()
        assertFalse(popup.isShowing)
        assertNull(activity.ocrWordTake.highlightRect)
    }

    @Test
    fun translationsGoToTheLanguageOfTheUsersCountry() {
        // With Indonesia set, the language tab reads ID, the OCR request carries country=id and
        // the word look-up goes from en to the country's language. reset() puts the country back
        // to EMPTY afterwards.
        UserSession.country = Country.INDONESIA
        val activity = translated(startOcr())
        assertEquals("ID", activity.findViewById<TextView>(R.id.tvItemId).text.toString())
        assertEquals("id", server.last("/api/ocrtrans-raw").field("country"))
        tapFirstWord(activity)
        waitFor("the look-up") { server.server.requests.any { it.path.endsWith("/intersearch") } }
        val lookUp = server.last("/intersearch")
        assertEquals("en", lookUp.field("from"))
        assertEquals(Country.INDONESIA.language, lookUp.field("to"))
    }

    @Test
    fun tappingAWordWithoutNetworkSaysSoAndAsksNothing() {
        val activity = translated(startOcr())
        // The network is cut only after the translation, so the tap itself is what runs offline.
        // The popup still opens, shows the not-found text, hides its title and sends no look-up.
        setNetwork(false)
        val popup = tapFirstWord(activity)
        assertTrue(popup.isShowing)
        assertEquals(activity.getString(R.string.dict_none_found), popup.definitionText.text.toString())
        assertEquals(View.GONE, popup.titleView.visibility)
        assertTrue(server.server.requests.none { it.path.endsWith("/intersearch") })
    }
}
