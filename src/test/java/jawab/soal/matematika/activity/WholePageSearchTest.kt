package jawab.soal.matematika.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import ads.AdTest
import app.api.StandInServerRule
import app.subscription.VipManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import jawab.soal.matematika.R
import jawab.soal.matematika.fragment.CutQuestionNoNetworkFragment
import jawab.soal.matematika.fragment.CutQuestionNoResultFragment
import jawab.soal.matematika.fragment.MultiQuestionNoNetworkFragment
import jawab.soal.matematika.fragment.QuestionBasicFragment
import jawab.soal.matematika.fragment.QuestionWebFragment
import jawab.soal.matematika.fragment.SingleQuestionResultFragment
import jawab.soal.matematika.view.MarkedImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import search.Question
import search.QuestionRegionResult
import search.WebResult
import java.net.ServerSocket
import java.time.Duration

/** Whole-page search: from the camera's shutter in whole-page mode to each framed question's answers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WholePageSearchTest {

    @get:Rule
    val server = StandInServerRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val connectivity get() = context.getSystemService(ConnectivityManager::class.java)

    @After
    fun reset() {
        System.setProperty("app.server", server.server.address())
        server.server.freePageSearches = Int.MAX_VALUE
        AdTest.reset()
    }

    /**
     * idleFor advances the paused looper's clock by ms and runs every task that falls due in that
     * window.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        idle(100)
        assertTrue(done())
    }

    /** The camera in whole-page mode: its shutter hands the page (720x1280) to the whole-page screen. */
    private fun pageFromCamera(): Intent {
        val camera = CameraActivityTest.startCamera()
        // The second camera button switches to whole-page mode; the 300 ms idle lets the switch
        // settle before the shutter.
        camera.cameraButton.secondItem.performClick()
        idle(300)
        camera.findViewById<View>(R.id.iv_shutter).performClick()
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(MultiResultActivity::class.java.name, next.component!!.className)
        return next
    }

    private fun open(intent: Intent): MultiResultActivity {
        // Only create() runs here, so the pre-draw listener is attached before start and resume
        // trigger the first traversal.
        val screen = Robolectric.buildActivity(MultiResultActivity::class.java, intent).create()
        // A device draws the window in each frame's traversal; here there is no surface, so the
        // window is drawn by hand at that point (the frames crop their questions as they draw),
        // from the first traversal on, however soon the search answers.
        val decor = screen.get().window.decorView
        decor.viewTreeObserver.addOnPreDrawListener {
            // Skips frames before layout, because a bitmap cannot be created with zero width or
            // height.
            if (decor.width > 0 && decor.height > 0) {
                decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
            }
            // Returning true lets the real draw proceed.
            true
        }
        return screen.start().postCreate(null).resume().visible().get()
    }

    /**
     * Returns once the cut-question list is non-empty, which also happens when it holds only a
     * no-network or no-result entry.
     */
    private fun results(intent: Intent): MultiResultActivity =
        open(intent).also { activity -> waitFor { activity.cutQuestionResultData.isNotEmpty() } }

    private fun page(activity: MultiResultActivity): Fragment {
        val pager = activity.findViewById<ViewPager2>(R.id.pager_cut_answer)
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so this
        // finds the page now shown.
        return activity.supportFragmentManager.findFragmentByTag("f${activity.viewPager2Adapter!!.getItemId(pager.currentItem)}")!!
    }

    /**
     * A pane may keep several child fragments, so the one that is resumed and has a view counts as
     * shown.
     */
    private fun shown(pane: SingleQuestionResultFragment): Fragment =
        pane.childFragmentManager.fragments.first { it.isResumed && it.view != null }

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point 50 ms apart reach the view as a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun aPageFromTheCameraShowsEachQuestionFramedWithItsAnswer() {
        val activity = results(pageFromCamera())
        // the page is shown at the screen's width (1080x1920): the stand-in cuts one band per 400 px
        assertEquals(4, activity.cutQuestionResultData.size)
        assertTrue(activity.cutQuestionResultData.all { it is QuestionRegionResult })
        assertTrue(server.last("/api/search/cutq").field("base64img").isNotEmpty())
        val frames = activity.findViewById<MarkedImageView>(R.id.iv_result)
        val crops = frames.getCroppedBitmapList()
        assertEquals(4, crops.size)
        // Every crop spans the full shown page width of 1080 px.
        assertTrue(crops.all { it != null && it.width == 1080 && it.height == 480 })
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Tab labels are the 1-based question numbers.
        assertEquals(listOf("1", "2", "3", "4"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // the first question's pane searches its crop and shows the stand-in's answer
        val pane = page(activity) as SingleQuestionResultFragment
        // questionIndex is a 1-based string, so the first pane is "1".
        assertEquals("1", pane.questionIndex)
        waitFor { pane.view != null && shown(pane) is QuestionBasicFragment }
        val question = (shown(pane) as QuestionBasicFragment).question!!
        val data = JsonParser.parseReader(javaClass.getResourceAsStream("/server/standin/data/questions.json")!!.reader()).asJsonArray
            .map { it.asJsonObject }.first { it["id"].asString == question.questionId }
        assertEquals(data["answer"].asString, question.answer)

        // tapping the third frame selects the third page
        val third = frames.getRectForPosition(2)!!
        // Taps the centre of the third frame, in the marked view's own coordinates; idle(100) lets
        // the pager scroll.
        tap(frames, third.centerX(), third.centerY())
        idle(100)
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.pager_cut_answer).currentItem)
        assertTrue(frames.isSelected(2))
        assertEquals("3", (page(activity) as SingleQuestionResultFragment).questionIndex)

        // retake goes back to the camera beneath
        activity.findViewById<View>(R.id.tvRetake).performClick()
        AdTest.fullScreenAdClose(activity)?.performClick() // the back ad, where one is ready, shows first
        assertTrue(activity.isFinishing)
    }

    @Test
    fun framesSetAgainAreCroppedAnew() {
        val activity = results(pageFromCamera())
        val frames = activity.findViewById<MarkedImageView>(R.id.iv_result)
        val before = frames.getCroppedBitmapList()[0]!!
        // Two rects smaller than any original band replace the frames, so the crops must be
        // recomputed from them.
        frames.setRectFList(listOf(RectF(0f, 0f, 300f, 100f), RectF(0f, 200f, 300f, 300f)))
        idle(100)
        val crops = frames.getCroppedBitmapList()
        assertEquals(2, crops.size)
        assertTrue(crops.all { it != null && it.width < before.width && it.height < before.height })
    }

    @Test
    fun aPageHandedOnFromOutsideAScreenOpensTheResultsInANewTask() {
        // Started from the application context, where Android requires FLAG_ACTIVITY_NEW_TASK for
        // an activity start.
        MultiResultLauncher.start(context, android.net.Uri.parse("content://pages/1"), 0)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MultiResultActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun aLargePagePickedFromTheAlbumIsScaledDownAndSearched() {
        val camera = CameraActivityTest.startCamera()
        camera.cameraButton.secondItem.performClick()
        idle(300)
        // over 20 MB as a bitmap: kept as its scaled-down copy (the original is recycled)
        val file = java.io.File(context.cacheDir, "long-page.png")
        // 1080 × 5000 pixels at 4 bytes each is 21,600,000 bytes, just above 20 MiB (20,971,520),
        // so the scaling path is taken.
        Bitmap.createBitmap(1080, 5000, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.WHITE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        camera.onGalleryIconClick()
        val pick = shadowOf(camera).nextStartedActivityForResult
        // Answers the album pick with a file URI for the saved PNG.
        shadowOf(camera).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        var next = shadowOf(camera).nextStartedActivity
        // The camera may start other activities first; they are skipped until the results screen,
        // and a null here fails at the !!.
        while (next != null && next.component?.className != MultiResultActivity::class.java.name) next = shadowOf(camera).nextStartedActivity
        val activity = results(next!!)
        assertFalse(activity.isFinishing)
        // 5000 / 400 gives 12 expected question results.
        assertEquals(5000 / 400, activity.cutQuestionResultData.size)
    }

    @Test
    fun usedUpFreeSearchesOpenTheVipIntroBeforeUploading() {
        val left = VipManager.freeSearchTimes
        // Forces zero free searches; the saved count is restored in finally so later tests still
        // have searches left.
        MMKV.defaultMMKV().putInt("free_search_times", 0)
        try {
            val activity = open(pageFromCamera())
            idle(100)
            val next = shadowOf(activity).nextStartedActivityForResult
            assertEquals(VipIntroActivity::class.java.name, next.intent.component!!.className)
            // The paywall must open before anything is uploaded.
            assertTrue(server.server.requests.none { it.path.endsWith("/api/search/cutq") })
        } finally {
            MMKV.defaultMMKV().putInt("free_search_times", left)
        }
    }

    @Test
    fun aRestrictedAnswerOpensTheRestrictPage() {
        server.server.freePageSearches = 0
        val activity = results(pageFromCamera())
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VipRestrictActivity::class.java.name, next.intent.component!!.className)
    }

    @Test
    fun aQuestionPaneShowsItsAnswersAndWebPagesInTabsAndReloadsWithoutLeftovers() {
        val activity = results(pageFromCamera())
        val pane = page(activity) as SingleQuestionResultFragment
        waitFor { pane.view != null && shown(pane) is QuestionBasicFragment }
        val pager = pane.view!!.findViewById<ViewPager2>(R.id.viewPager)
        val tabs = pane.view!!.findViewById<TabLayout>(R.id.singleTabLayout)
        fun titles() = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        val question = (shown(pane) as QuestionBasicFragment).question!!
        val web = JsonParser.parseReader(javaClass.getResourceAsStream("/server/standin/data/questions.json")!!.reader()).asJsonArray
            .map { it.asJsonObject }.first { it["id"].asString == question.questionId }["web"].asJsonArray
        val expected = listOf("Answer 1") + web.map { "Web" }
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(expected, titles())
        assertEquals(View.GONE, pane.view!!.findViewById<View>(R.id.shimmerTabLayout).visibility)
        // Switching to the second tab should show a web page.
        pager.currentItem = 1
        idle(100)
        assertTrue(shown(pane) is QuestionWebFragment)

        // a reload takes every page away before the new answer comes, leaving no stale page
        pane.refreshAction()
        waitFor { pager.adapter!!.itemCount == expected.size }
        assertEquals(expected, titles())
        // The RecyclerView inside ViewPager2 must hold exactly as many items as the new tabs, with
        // none left from before the reload.
        assertEquals(expected.size, (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun withoutNetworkThePageShowsTheNoNetworkPageAndRefreshFindsTheQuestions() {
        // A null active network makes the app see no connection; the saved value is restored in
        // finally even if an assertion fails.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        try {
            val activity = results(pageFromCamera())
            val noNetwork = page(activity) as CutQuestionNoNetworkFragment
            assertTrue(server.server.requests.none { it.path.endsWith("/api/search/cutq") })
            assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_layout).visibility)

            shadowOf(connectivity).setActiveNetworkInfo(network)
            noNetwork.view!!.findViewById<View>(R.id.btnRefresh).performClick()
            // results() already returned with a no-network entry, so the wait is for a real
            // question region to replace it.
            waitFor { activity.cutQuestionResultData.firstOrNull() is QuestionRegionResult }
            assertEquals(4, activity.cutQuestionResultData.size)
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network)
        }
    }

    @Test
    fun aPaneWithoutNetworkShowsItsNoNetworkPageAndRefreshFindsTheAnswer() {
        val activity = results(pageFromCamera())
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        try {
            // the fourth pane is made only when its tab is chosen, now offline
            activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(3)!!.select()
            idle(100)
            val pane = page(activity) as SingleQuestionResultFragment
            assertEquals("4", pane.questionIndex)
            // The pane was created offline, so it must show its own no-network child.
            waitFor { pane.view != null && shown(pane) is MultiQuestionNoNetworkFragment }

            shadowOf(connectivity).setActiveNetworkInfo(network)
            shown(pane).view!!.findViewById<View>(R.id.btn_refresh).performClick()
            waitFor { shown(pane) is QuestionBasicFragment }
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network)
        }
    }

    @Test
    fun aPageTooLargeToUploadShowsTheOverLimitPage() {
        // a page over 4 MB as JPEG ends in CutOverLimitResult, the sheet's over-limit page
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // A single CutOverLimitResult is given to the adapter directly; the host activity only
        // supplies a fragment owner.
        val adapter = jawab.soal.matematika.adapter.CutQuestionResultAdapter(host, listOf(search.CutOverLimitResult), emptyList())
        assertTrue(adapter.createFragment(0) is jawab.soal.matematika.fragment.CutQuestionOverLimitFragment)
    }

    @Test
    fun aPageTheServerCannotCutShowsTheNoQuestionPage() {
        // Binds a free port and closes it again, so the app's server address points at a port
        // nothing listens on.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("app.server", "http://localhost:$closed")
        val activity = results(pageFromCamera())
        assertTrue(page(activity) is CutQuestionNoResultFragment)
        assertFalse(activity.isFinishing)
    }
}
