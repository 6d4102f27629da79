/*
 * Runs single-question search end to end: the shutter hands a picture to the crop screen, cropping
 * starts the result screen, and it searches the server and fills resultData, from which its tabs
 * and pages are built. Other tests build the result screen from a Bitmap passed in a BitmapBinder
 * under PHOTO_KEY, and resultForEntry picks that bitmap so a chosen questions.json entry comes
 * back. The server address comes from the app.server system property. It, free searches, ads, the
 * debug lock and the database are shared, so reset() restores them. Lock-card buttons are
 * simulated by pushing bridge messages into the page's JavaScript interface.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.api.StandInServerRule
import app.bitmap.BitmapBinder
import app.subscription.PurchaseScenario
import app.subscription.VipManager
import com.anythink.banner.api.ATBannerView
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import app.util.CommonUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.getJpegQuality
import com.google.android.material.chip.ChipGroup
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import feedback.FeedbackHelper
import jawab.soal.matematika.R
import jawab.soal.matematika.db.AppDatabase
import jawab.soal.matematika.dialog.SearchFeedbackDialog
import jawab.soal.matematika.fragment.InviteDialogFragment
import jawab.soal.matematika.fragment.QuestionBasicFragment
import jawab.soal.matematika.fragment.QuestionNoNetworkFragment
import jawab.soal.matematika.fragment.QuestionNoResultFragment
import jawab.soal.matematika.fragment.QuestionOverLimitFragment
import jawab.soal.matematika.fragment.QuestionWebFragment
import jawab.soal.matematika.fragment.RewardDialogFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import search.Question
import search.WebResult
import java.io.ByteArrayOutputStream
import debug.DebugSettings
import webbridge.WebViewJavascriptBridge
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import util.dpToPx

/** Single-question search from the camera's shutter through the crop screen to the result screen. */
@RunWith(RobolectricTestRunner::class)
class SingleQuestionSearchTest {

    @get:Rule
    val server = StandInServerRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // Some tests point app.server at a closed port, lower the free searches or change other
        // shared state. These lines undo that. They also clear feedback positions, stored tables,
        // both debug lock flags and ads state, so one test's settings do not reach the next.
        System.setProperty("app.server", server.server.address())
        server.server.freeSingleSearches = Int.MAX_VALUE
        FeedbackHelper.shownPositions.clear()
        AppDatabase.INSTANCE?.clearAllTables()
        DebugSettings.lockMask = false
        DebugSettings.store.lockMask = false
        ads.AdTest.reset()
        server.server.rewards.clear()
    }

    /**
     * Advances main-looper time by ms, 20 by default, and runs every task that falls due in that
     * span. idleMainLooper runs only the tasks already due.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The camera's shutter in single-question mode hands its picture to the crop screen. */
    private fun cropFromCamera(): CropActivity {
        val camera = CameraActivityTest.startCamera()
        camera.findViewById<View>(R.id.iv_shutter).performClick()
        return startCrop(shadowOf(camera).nextStartedActivity)
    }

    private fun startCrop(intent: Intent): CropActivity {
        assertEquals(CropActivity::class.java.name, intent.component!!.className)
        val crop = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        idle()
        return crop
    }

    /**
     * Kept so tests can drive the result screen's lifecycle later, for example pause().resume() or
     * saveInstanceState. It is set by resultFrom and holds a value only after that has run.
     */
    private lateinit var resultController: ActivityController<ResultActivity>

    private fun resultFrom(crop: CropActivity): ResultActivity {
        // Tapping cur_photo must start the result screen and finish the crop screen. The result
        // screen is then built from that intent, and the wait lasts until resultData is non-empty.
        // The failure cases also fill it, as the no-network and failed-search tests show.
        crop.findViewById<View>(R.id.cur_photo).performClick()
        val next = shadowOf(crop).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        assertTrue(crop.isFinishing)
        resultController = Robolectric.buildActivity(ResultActivity::class.java, next).setup()
        val result = resultController.get()
        waitFor { result.resultData.isNotEmpty() }
        return result
    }

    /**
     * Unlike PhotoTestSupport.waitFor, this wait does not fail inside its loop. After up to 10 s
     * of polling, it idles 100 ms more so posted follow-up work runs, then asserts the condition
     * once.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        idle(100)
        assertTrue(done())
    }

    /**
     * Takes the first fragment that is both resumed and has a view, and relies on that being the
     * page currently shown.
     */
    private fun shownPage(result: ResultActivity): Fragment =
        result.supportFragmentManager.fragments.first { it.isResumed && it.view != null }

    @Test
    fun cropScreenLoadsTheShotTurnsItAndHandsTheCropOn() {
        val crop = cropFromCamera()
        val picture = crop.ivPreview.bitmap!!
        // The tip is looked up by name among crop_tips_1 to crop_tips_3, because which of the
        // three is shown is not fixed.
        val tips = (1..3).map { crop.getString(crop.resources.getIdentifier("crop_tips_$it", "string", crop.packageName)) }
        assertTrue(crop.findViewById<TextView>(R.id.tv_crop_tip).text.toString() in tips)

        crop.findViewById<View>(R.id.iv_rotate).performClick()
        idle()
        assertEquals(90, crop.ivPreview.rotatedDegree)

        crop.findViewById<View>(R.id.cur_photo).performClick()
        val next = shadowOf(crop).nextStartedActivity
        // The crop travels as a Bitmap inside a binder in the PHOTO_KEY bundle. After a 90° turn
        // the picture's width and height swap, so the crop's width is compared with the picture's
        // height and its height with the picture's width.
        val cropped = (next.getBundleExtra("PHOTO_KEY")!!.getBinder("BITMAP_KEY") as BitmapBinder).bitmap
        // the box covers part of the turned picture
        assertTrue(cropped.width < picture.height && cropped.height < picture.width)
        // The default true makes the check fail if the extra is missing.
        assertFalse(next.getBooleanExtra("FROM_DEMO_KEY", true))
    }

    @Test
    fun demoPhotoShowsTheGuideAndADoubleTapCrops() {
        // startCropDemo starts from a plain context, so the intent is read from the application's
        // shadow. The ball view shows that the guide is present.
        CropNavigator.startCropDemo(context)
        val crop = startCrop(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertNotNull(crop.ivPreview.bitmap)
        assertNotNull(crop.findViewById(R.id.ball))

        val overlay = crop.ivPreview.cropOverlayView
        val x = overlay.width / 2f
        val y = overlay.height / 2f
        // Two taps at the overlay's centre, with downs at 0 and 100 ms and each up 20 ms after its
        // down, form a double tap. It must start the result screen with FROM_DEMO_KEY true,
        // without cur_photo being pressed.
        for (t in longArrayOf(0, 100)) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
        }
        val next = shadowOf(crop).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("FROM_DEMO_KEY", false))
    }

    @Test
    fun usedUpFreeSearchesOpenTheVipIntroInsteadOfTheResult() {
        val left = VipManager.freeSearchTimes
        // The stored count is set to 0 and restored in finally whatever the outcome, because later
        // tests share the default store. With none left, the crop button opens VipIntroActivity
        // for a result, and the crop screen stays open.
        MMKV.defaultMMKV().putInt("free_search_times", 0)
        try {
            val crop = cropFromCamera()
            crop.findViewById<View>(R.id.cur_photo).performClick()
            val next = shadowOf(crop).nextStartedActivityForResult
            assertEquals(VipIntroActivity::class.java.name, next.intent.component!!.className)
            assertFalse(crop.isFinishing)
        } finally {
            MMKV.defaultMMKV().putInt("free_search_times", left)
        }
    }

    @Test
    fun anImageSharedWithTheAppOpensInTheCropScreen() {
        // A 300×200 JPEG sent with ACTION_SEND and EXTRA_STREAM opens straight in the crop screen.
        // The preview keeps the full 300 px width, and photoSourceCode is set to 18.
        val file = File(context.cacheDir, "shared.jpg")
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file.outputStream())
        val send = Intent(Intent.ACTION_SEND).setClass(context, CropActivity::class.java)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("image/jpeg")
        val crop = startCrop(send)
        assertEquals(18, CommonUtils.photoSourceCode)
        assertEquals(300, crop.ivPreview.bitmap!!.width)
    }

    @Test
    fun resultShowsTheServersAnswerAndItsWebResultsInTabs() {
        val result = resultFrom(cropFromCamera())
        val question = result.resultData[0] as Question
        // The id of the question the screen got is looked up in the questions.json resource. Its
        // answer must match, and the remaining resultData entries must be WebResults holding that
        // entry's web URLs in order.
        val data = JsonParser.parseReader(javaClass.getResourceAsStream("/server/standin/data/questions.json")!!.reader()).asJsonArray
            .map { it.asJsonObject }.first { it["id"].asString == question.questionId }
        assertEquals(data["answer"].asString, question.answer)
        val web = data["web"].asJsonArray.map { it.asString }
        assertEquals(web, result.resultData.drop(1).map { (it as WebResult).webUrl })
        // A non-empty base64img field shows that the picture was uploaded.
        assertTrue(server.last("/api/search/single").field("base64img").isNotEmpty())

        val tabs = result.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        assertEquals(View.VISIBLE, tabs.visibility)
        // The tabs are Answer 1 followed by one Web tab per web URL; two URLs give three tabs.
        assertEquals(listOf("Answer 1") + web.map { "Web" }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val page = shownPage(result) as QuestionBasicFragment
        // buildQuestionJson builds what the answer page hands its web view, and its data string
        // must carry the answer.
        val sent = page.mYdkWebProxy!!.buildQuestionJson()["data"].asString
        assertTrue(sent.contains(data["answer"].asString))

        // Moving the pager to item 1 and idling 100 ms makes the first web page fragment appear.
        result.viewPager.currentItem = 1
        idle(100)
        assertTrue(result.supportFragmentManager.fragments.any { it is QuestionWebFragment })
    }

    @Test
    fun aQuestionToTranslateShowsTheTranslateEntryWhichOpensTheTranslation() {
        // a word problem, whose words the translation knows
        val result = resultForEntry { it["id"].asString == "q-area-2" }
        val entry = result.findViewById<TextView>(R.id.tv_translate)
        assertEquals(View.VISIBLE, entry.visibility)
        entry.performClick()
        assertEquals(OcrActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutNetworkTheNoNetworkPageRefreshesOnceBack() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The current network info is saved before being nulled, so it can be restored later in
        // the same test.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val crop = cropFromCamera()
        val result = resultFrom(crop)
        val page = shownPage(result) as QuestionNoNetworkFragment

        // Refreshing while still offline only shows the result_fail_tip toast.
        page.view!!.findViewById<View>(R.id.btn_refresh).performClick()
        assertEquals(result.getString(R.string.result_fail_tip), ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        Thread.sleep(250) // taps closer than 200 ms count once
        page.view!!.findViewById<View>(R.id.btn_refresh).performClick()
        waitFor { result.resultData.firstOrNull() is Question }
    }

    @Test
    fun aFailedSearchShowsTheNoResultPage() {
        // ServerSocket(0) takes a free port, and use closes it at once, so nothing listens there.
        // Pointing app.server at that port makes the search fail to connect, and reset() restores
        // the address.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("app.server", "http://localhost:$closed")
        val result = resultFrom(cropFromCamera())
        val page = shownPage(result) as QuestionNoResultFragment
        // with nothing else to show, "check web results" is hidden
        assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.btnCheckWeb1).visibility)
        // Even the no-result page places a native ad view in adNative.
        assertTrue(page.view!!.findViewById<FrameLayout>(R.id.adNative).getChildAt(0) is ATNativeAdView)
    }

    @Test
    fun aPictureOverTheUploadLimitShowsTheOverLimitPageWithoutSearching() {
        // A 4000×3000 bitmap of random opaque pixels is used; or-ing with 0xFF shl 24 sets alpha
        // to 255. The fixed seed 4 gives the same pixels on every run.
        val random = java.util.Random(4)
        val noise = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).apply {
            setPixels(IntArray(width * height) { random.nextInt() or (0xFF shl 24) }, 0, width, 0, 0, width, height)
        }
        val result = Robolectric.buildActivity(ResultActivity::class.java,
            Intent(context, ResultActivity::class.java).putExtra("PHOTO_KEY", Bundle().apply {
                putBinder("BITMAP_KEY", BitmapBinder(noise))
            })).setup().get()
        waitFor { result.resultData.isNotEmpty() }
        // The over-limit page shows, and no request reaches /api/search/single.
        assertTrue(shownPage(result) is QuestionOverLimitFragment)
        assertTrue(server.server.requests.none { it.path.endsWith("/api/search/single") })
    }

    @Test
    fun aRestrictedAnswerOpensTheRestrictPage() {
        // With no free single searches left on the server, the result screen opens
        // VipRestrictActivity for a result.
        server.server.freeSingleSearches = 0
        val result = resultFrom(cropFromCamera())
        val next = shadowOf(result).nextStartedActivityForResult
        assertEquals(VipRestrictActivity::class.java.name, next.intent.component!!.className)
    }

    /** The result of a plain picture whose upload (the JPEG the screen sends) picks the stand-in's first entry that matches. */
    private fun resultForEntry(matches: (com.google.gson.JsonObject) -> Boolean): ResultActivity {
        // Candidate bitmaps 40, 41, 42… px wide and 30 high are JPEG-compressed at the quality
        // getJpegQuality picks. The first whose bytes hash to the wanted index is used, where the
        // index is floorMod of contentHashCode by the entry count. floorMod keeps negative hashes
        // in range: with 10 entries, a hash of -17 gives 3.
        val data = JsonParser.parseReader(javaClass.getResourceAsStream("/server/standin/data/questions.json")!!.reader()).asJsonArray
        val entry = data.indexOfFirst { matches(it.asJsonObject) }
        val picture = generateSequence(40) { it + 1 }.map { Bitmap.createBitmap(it, 30, Bitmap.Config.ARGB_8888) }.first {
            val jpeg = ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.JPEG, getJpegQuality(it), out) }
            Math.floorMod(jpeg.toByteArray().contentHashCode(), data.size()) == entry
        }
        val result = Robolectric.buildActivity(ResultActivity::class.java,
            Intent(context, ResultActivity::class.java).putExtra("PHOTO_KEY", Bundle().apply {
                putBinder("BITMAP_KEY", BitmapBinder(picture))
            })).setup().get()
        waitFor { result.resultData.isNotEmpty() }
        return result
    }

    @Test
    fun onlyWebResultsAskForTheSubjectOnLeavingAndSendIt() {
        PrefsUtils.putIntPref(4, "search_count") // on the install day only after more than 3 searches
        // An entry without an answer gives web results only.
        val result = resultForEntry { !it.has("answer") }
        assertTrue(result.resultData.all { it is WebResult })

        // Back on such a result opens the subject dialog. The second chip's label is read before
        // the click so it can be compared with what is sent.
        result.onBackPressed()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as SearchFeedbackDialog
        val subjects = dialog.findViewById<ChipGroup>(R.id.rvSubject)!!
        val subject = (subjects.getChildAt(1) as TextView).text.toString()
        subjects.getChildAt(1).performClick()
        // The sent subject must match, and qimgurl must point under the server's /files/search-
        // path. A second later the dialog is gone and the screen is finishing.
        waitFor { server.server.requests.any { it.path.endsWith("/api/feedback/subject") } }
        val sent = server.last("/api/feedback/subject")
        assertEquals(subject, sent.field("subject"))
        assertTrue(sent.field("qimgurl").startsWith(server.server.address() + "/files/search-"))
        idle(1000)
        assertFalse(dialog.isShowing)
        assertTrue(result.isFinishing)
    }

    @Test
    fun aSubjectThatCannotBeSentReachesNoGlobalErrorHandler() {
        PrefsUtils.putIntPref(4, "search_count")
        val result = resultForEntry { !it.has("answer") }
        result.onBackPressed()
        idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as SearchFeedbackDialog
        val unhandled = mutableListOf<Throwable>()
        // RxJava hands errors with no other handler to this global handler. Collecting them and
        // expecting none shows the failed send is handled where it is made. The handler is set
        // back to null in finally so later tests are unaffected.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { unhandled += it } // on a device: a crash
        try {
            // The server moves to a closed port only after the dialog is up, so the search itself
            // succeeded and only the subject send fails.
            System.setProperty("app.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
            dialog.findViewById<ChipGroup>(R.id.rvSubject)!!.getChildAt(1).performClick()
            Thread.sleep(1000) // the request fails at once
            idle(1000)
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(emptyList<Throwable>(), unhandled)
        assertTrue(result.isFinishing)
    }

    @Test
    fun answerPageStoresHelpfulAndSendsNotHelpfulWithItsReason() {
        // A blank 40×30 bitmap is passed in directly, and the id of whatever question comes back
        // is read.
        val controller = Robolectric.buildActivity(ResultActivity::class.java,
            Intent(context, ResultActivity::class.java).putExtra("PHOTO_KEY", Bundle().apply {
                putBinder("BITMAP_KEY", BitmapBinder(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
            })).setup()
        val result = controller.get()
        waitFor { result.resultData.firstOrNull() is Question }
        val id = (result.resultData[0] as Question).questionId
        val page = shownPage(result) as QuestionBasicFragment
        val helpful = page.view!!.findViewById<TextView>(R.id.tvHelpful)
        val noHelp = page.view!!.findViewById<TextView>(R.id.tvNoHelp)
        // Reads the type column of question_helpful for this id straight from the database, or
        // gives null when there is no row.
        fun stored(): Int? = AppDatabase.INSTANCE!!.openHelper.readableDatabase
            .query("select type from question_helpful where id = ?", arrayOf(id)).use { if (it.moveToFirst()) it.getInt(0) else null }

        // Helpful stores 1, selects the button and hides Not helpful. A second tap stores 0.
        helpful.performClick()
        assertEquals(1, stored())
        assertTrue(helpful.isSelected)
        assertEquals(View.GONE, noHelp.visibility)
        helpful.performClick()
        assertEquals(0, stored())

        // Not helpful stores 2 and opens the reason dialog, and choosing tv_no_detail closes it.
        noHelp.performClick()
        assertEquals(2, stored())
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_no_detail).performClick()
        assertFalse(dialog.isShowing)

        // The sent feedback is checked after the screen has been paused, stopped and destroyed. It
        // must carry qid, type NO_HELP and detail NO_DETAIL.
        controller.pause().stop().destroy()
        waitFor { server.server.feedback.any { it.path.endsWith("/api/feedback/question") } }
        val sent = server.last("/api/feedback/question")
        assertEquals(id, sent.field("qid"))
        assertEquals("NO_HELP", sent.field("type"))
        assertEquals("NO_DETAIL", sent.field("detail"))
    }

    @Test
    fun bottomBarBookmarksSharesAndRetakes() {
        val result = resultFrom(cropFromCamera())
        val question = result.resultData[0] as Question
        val mark = result.findViewById<TextView>(R.id.tvMark)
        val dao = AppDatabase.INSTANCE!!.questionMarkDao()

        // Marking adds the question to the mark table and relabels the button. Unmarking removes
        // it, so neither existsById nor getById finds it.
        mark.performClick()
        assertTrue(dao.existsById(question.questionId))
        assertEquals(result.getString(R.string.marked), mark.text.toString())
        Thread.sleep(250) // taps closer than 200 ms count once
        mark.performClick()
        assertFalse(dao.existsById(question.questionId))
        assertNull(dao.getById(question.questionId))

        // Share goes through a chooser, and the text of the intent it wraps carries id=<question
        // id>.
        result.findViewById<View>(R.id.tvShare).performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.contains("id=${question.questionId}"))

        // retake goes back through the back-press interstitial: closing it finishes the screen
        result.findViewById<View>(R.id.tvRetake).performClick()
        ShadowLooper.idleMainLooper()
        // fullScreenAdClose finds the close view of the back-press interstitial, and tapping it
        // lets the retake finish the screen.
        ads.AdTest.fullScreenAdClose(result)!!.performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun theAnswersNativeAdOffersRemovingAdsOnClosingAndABuyRemovesIt() {
        val result = resultFrom(cropFromCamera())
        val page = shownPage(result) as QuestionBasicFragment
        // pageLoaded is sent through the bridge before the ad container is read.
        pageCalls(page, "pageLoaded")
        val adNative = page.view!!.findViewById<FrameLayout>(R.id.adNative)
        val adView = adNative.getChildAt(0) as ATNativeAdView
        assertEquals("Ad · standin_native", adView.findViewById<TextView>(R.id.native_ad_title).text.toString())
        assertEquals("Open", adView.findViewById<TextView>(R.id.native_ad_cta).text.toString())
        assertTrue(adView.findViewById<FrameLayout>(R.id.native_ad_main_image).getChildAt(0) is ATNativeImageView)

        // Closing the ad starts VipGuideActivity with scenario REMOVE_AD. Answering with RESULT_OK
        // hides the whole ad container.
        adView.findViewById<View>(R.id.native_ad_close).performClick()
        val offer = shadowOf(result).nextStartedActivityForResult.intent
        assertEquals(VipGuideActivity::class.java.name, offer.component!!.className)
        assertEquals(PurchaseScenario.REMOVE_AD, offer.getSerializableExtra("scenario"))
        shadowOf(result).receiveResult(offer, Activity.RESULT_OK, null)
        assertEquals(View.GONE, adNative.visibility)
    }

    @Test
    fun aLockedAnswerShowsTheBottomBannerUntilTheUserIsVip() {
        val (result, page) = lockedAnswer()
        pageCalls(page, "pageLoaded")
        val container = result.findViewById<FrameLayout>(R.id.ad_banner_container)
        val banner = container.getChildAt(0) as ATBannerView
        // The banner is 64 dp high, converted to pixels at the test's density.
        assertEquals(64.dpToPx(), banner.layoutParams.height)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.fakePlaceView).visibility)

        // makeVip sets an expiry one day, 86 400 000 ms, ahead. A pause and resume of the result
        // screen is then enough for the banner container to hold no view.
        ads.AdTest.makeVip(System.currentTimeMillis() + 86_400_000L)
        resultController.pause().resume()
        assertEquals(0, container.childCount)
    }

    /** A result whose answer is locked by the debug screen's "Lock answers" switch, on its answer page. */
    private fun lockedAnswer(): Pair<ResultActivity, QuestionBasicFragment> {
        // Building the debug screen and clicking lock_photo_mask switches answer locking on for
        // results built afterwards. reset() sets both DebugSettings flags back to false.
        Robolectric.buildActivity(DebugConfigActivity::class.java).setup().get()
            .findViewById<View>(R.id.lock_photo_mask).performClick()
        val result = resultFrom(cropFromCamera())
        val page = shownPage(result) as QuestionBasicFragment
        assertTrue(isLocked(page))
        return result to page
    }

    /**
     * The lock flag is read from the first item of the data array built for the page.
     */
    private fun isLocked(page: QuestionBasicFragment): Boolean =
        JsonParser.parseString(page.mYdkWebProxy!!.buildQuestionJson()["data"].asString)
            .asJsonArray[0].asJsonObject["isLocked"].asBoolean

    /**
     * The shadow WebView returns the object added under _WebViewJavascriptBridge_, and the test
     * calls into it directly.
     */
    private fun pageBridge(page: QuestionBasicFragment) = shadowOf(page.mYdkWebProxy!!.webView)
        .getJavascriptInterface("_WebViewJavascriptBridge_") as WebViewJavascriptBridge.JsInterface

    /** A tap on the lock card's button: the bridge call question.html makes. */
    private fun pageCalls(page: QuestionBasicFragment, handler: String, data: String = "{}") {
        // _flushMessageQueue takes a JSON array of messages, each with handlerName and data. One
        // message therefore runs the named handler as if the page had sent it.
        pageBridge(page)._flushMessageQueue("""[{"handlerName":"$handler","data":$data}]""")
        idle()
    }

    @Test
    fun aRewardedVideoOnTheLockCardGetsTheServersRewardAndUnlocksTheAnswer() {
        val (result, page) = lockedAnswer()
        pageCalls(page, "onClickMaskRewardAd", """{"duration":"1"}""")
        // The wait lasts until the question is flagged. The claim sent to /api/invite/reward must
        // have type VIDEO, and the page's queue must hold an unlockQuestion call.
        waitFor { page.question!!.flagged }
        assertEquals("VIDEO", server.last("/api/invite/reward").field("type"))
        assertTrue(pageBridge(page)._fetchQueue().contains("unlockQuestion")) // the page drops its lock

        // Closing the video ad shows the reward dialog inside the page, and the container view
        // hides.
        ads.AdTest.fullScreenAdClose(result)!!.performClick()
        idle()
        assertTrue(page.childFragmentManager.fragments.any { it is RewardDialogFragment })
        assertEquals(View.GONE, result.findViewById<View>(R.id.container).visibility) // the banner goes with the lock
    }

    @Test
    fun aFailedRewardClaimIsRetried() {
        val (_, page) = lockedAnswer()
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("app.server", "http://localhost:$closed")
        pageCalls(page, "onClickMaskRewardAd", """{"duration":"1"}""")
        Thread.sleep(500) // the first claim fails; the retry 3 s later reaches the server
        // The address is restored after 500 ms, between the failed first claim and the retry, so
        // only the retry can reach the server.
        System.setProperty("app.server", server.server.address())
        waitFor { page.question!!.flagged }
        assertEquals("VIDEO", server.last("/api/invite/reward").field("type"))
    }

    @Test
    fun theLockCardsInviteEntryOpensTheInviteDialogWhichSharesTheInvite() {
        val (result, page) = lockedAnswer()
        pageCalls(page, "getUnlimitedCard")
        // The invite dialog must be the only one of its type among the page's child fragments. Its
        // three levels read +3 days, +7 days and +1 month.
        val dialog = page.childFragmentManager.fragments.single { it is InviteDialogFragment } as InviteDialogFragment
        val root = dialog.requireView()
        fun level(id: Int) = root.findViewById<View>(id).findViewById<TextView>(R.id.rewardDuration).text.toString()
        assertEquals(listOf("+ 3 days", "+ 7 days", "+ 1 month"), listOf(level(R.id.invite_level_1), level(R.id.invite_level_2), level(R.id.invite_level_3)))
        // Inviting starts a chooser and removes the dialog. Firing the chooser's result
        // IntentSender, as a completed choice would, makes the app broadcast
        // extra_share_from=ResultActivity.
        root.findViewById<View>(R.id.invite_friends).performClick()
        idle()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertFalse(dialog.isAdded)
        chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
            .sendIntent(result, 0, Intent(), null, null)
        assertEquals("ResultActivity", shadowOf(result.application).broadcastIntents.last().getStringExtra("extra_share_from"))
    }

    @Test
    fun theResultScreenRestoredFromItsStateBringsBackTheInviteDialogAndTheWebPagesAddress() {
        val (result, page) = lockedAnswer()
        pageCalls(page, "getUnlimitedCard")
        val url = (result.resultData[1] as WebResult).webUrl
        result.viewPager.currentItem = 1
        idle(100)
        // The state is saved after pause and stop. A new result screen is then created from it and
        // only started, so the restored fragments are read before any new search answers. The
        // invite dialog and the web page's last loaded URL must both come back.
        val state = Bundle().also { resultController.pause().stop().saveInstanceState(it) }
        // as after a rotation or a restored process: the pages come back before the search answers again
        val pages = Robolectric.buildActivity(ResultActivity::class.java, result.intent).create(state).start().get()
            .supportFragmentManager.fragments
        assertTrue(pages.any { p -> p.childFragmentManager.fragments.any { it is InviteDialogFragment } })
        val web = pages.first { it is QuestionWebFragment }.requireView().findViewById<android.webkit.WebView>(R.id.web_view)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // an https page loads no plain-http content
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
    }
}
