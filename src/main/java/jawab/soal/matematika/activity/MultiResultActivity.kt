/*
 * Shows search results for a photographed page. It loads the image from the launching intent,
 * sends it to the search service as a Base64 JPEG, and shows each returned question region in a
 * ViewPager2 page inside a bottom sheet. The image view, the tab strip and the pager are kept in
 * step through the shared currentTabPosition and the manual* flags, which decide which switches
 * are logged to analytics. Views must be bound in findViews before initControls runs, and
 * initControls starts the query. showCutResult then chooses between a restricted sheet for
 * placeholder results and a half-expanded sheet for real regions.
 */
package jawab.soal.matematika.activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetNestScrollBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tencent.mmkv.MMKV
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.CutQuestionResultAdapter
import jawab.soal.matematika.fragment.SingleQuestionResultFragment
import search.CutOverLimitResult
import search.CutNoResult
import search.NetworkUnavailableResult
import search.QuestionRegionResult
import search.QuestionResponse
import search.ResultBase
import search.ResultItem
import jawab.soal.matematika.model.viewmodel.MultiQuestionViewModel
import jawab.soal.matematika.view.MarkedImageView
import jawab.soal.matematika.view.ResultBottomBar
import jawab.soal.matematika.view.ScannerWrapper
import jawab.soal.matematika.view.ScanningTextView
import analytics.AnswerAnalytics
import ads.AdLoader
import app.ad.AdPlacement
import app.subscription.VipManager
import app.subscription.PurchaseScenario
import app.api.ApiFactory
import app.api.SearchService
import exception.ImageTooLargeException
import app.util.CommonUtils
import util.chooseByFlag
import util.dpToPx
import util.dpToPxFloat
import util.setRoundedOutline
import com.evlazo.common.getJpegQuality
import com.evlazo.common.scaleDown
import com.evlazo.common.scaleToWidth
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.UriPathUtils
import com.evlazo.common.ViewClickUtils
import com.evlazo.common.ViewVisibilityUtils
import com.evlazo.common.NetworkUtils

class MultiResultActivity : BaseActivity() {
    private lateinit var imageScrollView: ScrollView
    private lateinit var transparentView: View
    private lateinit var fullPagerContainer: ViewGroup
    private lateinit var bottomResultDrawer: ViewGroup
    private lateinit var previewContainer: ViewGroup
    /**
     * Resolved on first use, so bottomResultDrawer must already be bound. It throws if the drawer
     * is not a CoordinatorLayout child carrying a BottomSheetNestScrollBehavior, and the cast at
     * the end is safe only after the check on the behavior.
     */
    private val behavior: BottomSheetNestScrollBehavior<ViewGroup> by lazy {
        val layoutParams = bottomResultDrawer.layoutParams
        if (layoutParams !is CoordinatorLayout.LayoutParams) {
            throw IllegalArgumentException(
                "The view is not a child of CoordinatorLayout"
            )
        }
        val behavior = layoutParams.behavior
        if (behavior !is BottomSheetNestScrollBehavior<*>) {
            throw IllegalArgumentException(
                "The view is not associated with BottomSheetNestScrollBehavior"
            )
        }
        @Suppress("UNCHECKED_CAST")
        behavior as BottomSheetNestScrollBehavior<ViewGroup>
    }
    private lateinit var viewPager2: ViewPager2
    /**
     * Index of the page last reported by onPageSelected. It is read before being overwritten, so
     * the log events can record a "from/to" pair.
     */
    private var currentTabPosition: Int = 0
    private lateinit var ivSearch: MarkedImageView
    private lateinit var ivBack: ImageView
    private lateinit var tabLayout: TabLayout
    private lateinit var bottomBar: ResultBottomBar

    private lateinit var tvScanning: ScanningTextView
    private lateinit var previewOutline: View

    /**
     * Set once in initControls and shared with onBackPressed, which uses its item ids to find the
     * current page's fragment.
     */
    internal var viewPager2Adapter: FragmentStateAdapter? = null
    override val layoutId: Int = R.layout.activity_result_multiple

    /**
     * Backing list handed to CutQuestionResultAdapter. It is replaced in place by refreshData,
     * never reassigned, so the adapter keeps seeing the same list.
     */
    internal val cutQuestionResultData: MutableList<ResultBase> = mutableListOf()
    /**
     * Crops taken from ivSearch, one per region, filled just before refreshData in the region
     * branch of showCutResult and passed to the same adapter.
     */
    private val cutBitmapList: MutableList<Bitmap?> = mutableListOf()
    private lateinit var mUri: Uri
    private var bitmap: Bitmap? = null
    private var imageRotationDegree = 0
    private lateinit var touchGuideLine: View

    private val currentQuestionViewModel by viewModels<MultiQuestionViewModel<ResultItem>>()
    /**
     * Set when the user taps a region on the image. The tab selection that follows is then not
     * logged a second time as a label click.
     */
    private var manualSelectQuestion = false
    private var manualDragViewPager = false
    private var manualDragBottomSheet = false
    /**
     * Created lazily by ensureScrollAnimator and reused for every image scroll, so a new selection
     * restarts the same animator instead of stacking animations.
     */
    private var scrollAnimator: ValueAnimator? = null

    @get:JvmName("noNetworkResultList")
    private val noNetworkResult by lazy {
        listOf(
            NetworkUnavailableResult(
                ClearResultsAction(this)
            )
        )
    }

    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        // Tracks whether the current page change comes from a finger drag. Settling leaves the
        // flag unchanged until the pager goes idle.
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    manualDragViewPager = false
                }

                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    manualDragViewPager = true
                }

                ViewPager2.SCROLL_STATE_SETTLING -> {}
            }
        }

        // Keeps the image highlight, the image scroll position and the sheet in step with the
        // pager. A switch is logged as "slide" only while a drag is in progress, using the 1-based
        // old and new positions, for example "2/3".
        override fun onPageSelected(position: Int) {
            if (manualDragViewPager) {
                logResultSelected("slide", "${currentTabPosition + 1}/${position + 1}")
            }
            currentTabPosition = position
            ivSearch.setSelectedPosition(position)
            scrollToSelect(position)
            setHalfExpandWhenCollapsed()
        }
    }
    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        // A null tab falls back to position 0. The tab change that the pager or an image tap
        // causes is not logged again, and a single result is never logged; the flag is cleared so
        // that the next plain tab click is logged as "clickLabel".
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val position = tab?.position ?: 0
            if (manualSelectQuestion || manualDragViewPager || cutQuestionResultData.size <= 1) {
                manualSelectQuestion = false
            } else {
                logResultSelected("clickLabel", "${currentTabPosition + 1}/${position + 1}")
            }
            // Adjacent pages scroll smoothly, while longer jumps are instant. For example, going
            // from page 1 to page 4 skips the animation through pages 2 and 3.
            if (abs(position - currentTabPosition) <= 1) {
                viewPager2.setCurrentItem(position, true)
            } else {
                viewPager2.setCurrentItem(position, false)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * Registered under a fixed key. Whatever the launched activity returns, this screen closes.
     */
    private val activityLauncher = activityResultRegistry.register(
        "MultiResultActivity",
        ActivityResultContracts.StartActivityForResult()
    ) {
        finish()
    }

    // Places the scanner bar over the preview, rotated to match the image when needed
    private val scannerWrapper by lazy {
        // For ±90 degrees the preview rect is rotated about its centre, which swaps its width and
        // height. A 300×600 preview at (0,0) becomes a 600×300 box with left -150 and top 150, so
        // the bar still covers the image area. Other angles use the preview rect unchanged.
        ScannerWrapper(this, imageRotationDegree).apply {
            val left = previewContainer.left.toFloat()
            val top = previewContainer.top.toFloat()
            val right = previewContainer.right.toFloat()
            val bottom = previewContainer.bottom.toFloat()
            val previewRect = RectF(left, top, right, bottom)
            val scannerRect = RectF(left, top, right, bottom)
            val matrix = Matrix()
            if (rotationDegree != 90 && rotationDegree != -90) {
                scannerBar.rotation = 0f
            } else {
                val degree = rotationDegree.toFloat()
                scannerBar.rotation = degree
                matrix.setRotate(degree, previewRect.centerX(), previewRect.centerY())
                matrix.mapRect(scannerRect, previewRect)
            }
            scannerBar.translationX = scannerRect.left
            scannerBar.translationY = scannerRect.top
            scannerBar.layoutParams = CoordinatorLayout.LayoutParams(
                scannerRect.width().toInt(),
                scannerRect.height().toInt()
            )
        }
    }

    /**
     * Cancels any running show animation first, so the two animations never fight. It slides the
     * bar down by its own measured height, then marks it gone.
     */
    private fun animateToHideBottomBar() {
        bottomBar.animate().cancel()
        bottomBar.animate().translationY(bottomBar.measuredHeight.toFloat())
            .withEndAction {
                ViewVisibilityUtils.setGoneAll(bottomBar)
            }.start()
    }

    /**
     * Shows the bar only while the sheet is fully expanded. In other states the request is
     * ignored.
     */
    private fun animateToShowBottomBar() {
        if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) return
        bottomBar.animate().cancel()
        ViewVisibilityUtils.setVisibleAll(bottomBar)
        bottomBar.animate().translationY(0f).start()
    }

    /**
     * Skips this class's own onBackPressed and so bypasses the check for the fragment's back
     * handling.
     */
    private fun backToTriggerAd() {
        super.onBackPressed()
    }

    /**
     * Computes a scroll offset that centres the chosen region in the strip of image left visible
     * above the spacer and below the toolbar. For example, with a region top of 400 and height
     * 200, a container of 1600, a spacer of 744 and a toolbar of 56, the visible height is 800 and
     * the result is 400 + 100 - 400 = 100. It throws for a position that ivSearch has no rect for.
     */
    private fun calculateScrollYForImage(position: Int): Int {
        val rectF = ivSearch.getRectForPosition(position)
            ?: throw IllegalArgumentException("question position $position should be >=0 and < ${cutQuestionResultData.size} ")
        val imgScrollY = rectF.top
        val imgHeight = rectF.height()
        val toolBarHeight = resources.getDimension(R.dimen.toolbar_height)
        val canSeeImgHeight =
            fullPagerContainer.measuredHeight.toFloat() - transparentView.layoutParams.height - toolBarHeight

        return (imgScrollY + imgHeight / 2 - canSeeImgHeight / 2).toInt()
    }

    /**
     * Only the enabling path does anything. Posting waits for layout, so that measuredHeight is
     * real. A 1600 px container gives a spacer of 800 - 56 = 744 px.
     */
    private fun enableImageScroll(enable: Boolean) {
        if (!enable) return
        fullPagerContainer.post {
            val lp = transparentView.layoutParams
            val toolBarHeight = resources.getDimension(R.dimen.toolbar_height)
            lp.height = (fullPagerContainer.measuredHeight * 0.5f - toolBarHeight).toInt()
            transparentView.layoutParams = lp
        }
    }

    @SuppressLint("RestrictedApi")
    private fun ensureScrollAnimator() {
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator().apply {
                interpolator = FastOutSlowInInterpolator()
                duration = 300L

                addUpdateListener { animation ->
                    val animatedValue = animation.animatedValue as? Int
                    imageScrollView.scrollTo(0, animatedValue ?: 0)
                }
            }
        }
    }

    /**
     * Stops early for no network and for the RESULT_BLOCK purchase screen, whose return closes
     * this activity. Otherwise it shows the scanner, then encodes and uploads on the io scheduler
     * and handles the reply on the main thread. The subscription is disposed at ON_DESTROY, so no
     * callback touches views after the activity is destroyed.
     */
    internal fun fullPageQuery() {
        if (!NetworkUtils.isNetworkConnected()) {
            showCutResult(getNoNetworkResult())
            return
        }
        if (PurchaseScenario.RESULT_BLOCK.shouldShow() && activityLauncher != null) {
            activityLauncher.launch(
                Intent(
                    this@MultiResultActivity,
                    VipIntroActivity::class.java
                ).apply {
                    putExtra("scenario", PurchaseScenario.RESULT_BLOCK)
                })
            return
        }
        showScanningLoading()
        // A missing bitmap yields an empty string, which still goes through the size check and the
        // request. Newlines inserted by Base64.DEFAULT are stripped before sending.
        Single.fromCallable {
            bitmap?.let {
                val quality = getJpegQuality(it)
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                val bytes = stream.toByteArray()
                (Base64.encodeToString(bytes, Base64.DEFAULT) ?: "").replace("\n", "")
            } ?: ""
        }
            .flatMap { base64: String ->
                // Rough decoded size of the Base64 image, limited to 4 MB
                if (base64.length - base64.length / 8 * 2 <= 4194304) {
                    ApiFactory.create(
                        SearchService::class.java,
                        chooseByFlag("http://search-internal.example/", "https://api.example/")
                    ).searchCutQuestion(base64, 1)
                } else {
                    Single.error<QuestionResponse>(ImageTooLargeException())
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this@MultiResultActivity, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe({ searchResponse ->
                if (searchResponse.isRestricted && PurchaseScenario.QUERY_RESTRICT.shouldShow() && activityLauncher != null) {
                    activityLauncher.launch(
                        Intent(
                            this@MultiResultActivity,
                            VipRestrictActivity::class.java
                        ).apply {
                            putExtra("scenario", PurchaseScenario.QUERY_RESTRICT)
                        })
                }

                // Null or empty results become a single CutNoResult placeholder.
                val list = searchResponse.getQuestions()?.ifEmpty { null } ?: listOf(CutNoResult)
                // Only a real region result counts as a search. It increments the stored total,
                // decrements the free-search counter from VipManager's current value, and preloads
                // and loads the QUERY_BACK ad.
                if (list.getOrNull(0) is QuestionRegionResult) {
                    val totalSearchCount = (PrefsUtils.getPrefs("total_search_count")
                        ?.getInt("total_search_count", 0) ?: 0) + 1
                    PrefsUtils.putIntPref(totalSearchCount, "total_search_count")
                    MMKV.defaultMMKV()
                        .putInt("free_search_times", VipManager.freeSearchTimes - 1)
                    AdLoader.preload(this, AdPlacement.QUERY_BACK)
                    AdLoader.loadAd(this, AdPlacement.QUERY_BACK)
                }
                showCutResult(list)
            }, { throwable ->
                // An oversized image shows CutOverLimitResult. Other errors show CutNoResult when the network is
                // up, and the no-network result otherwise.
                if (throwable is ImageTooLargeException) {
                    showCutResult(listOf(CutOverLimitResult))
                } else {
                    if (NetworkUtils.isNetworkConnected()) {
                        showCutResult(listOf(CutNoResult))
                    } else {
                        showCutResult(getNoNetworkResult())
                    }
                }
            })
    }

    private fun getNoNetworkResult() = noNetworkResult

    /**
     * Removes the scanner bar from the container, which is why showScanningLoading re-adds it when
     * it has no parent. It then stops the text animation, applies the post-scan padding and hides
     * the preview outline.
     */
    private fun hideScanningLoading() {

        scannerWrapper.scannerBar.apply {
            stopScan()
            ViewVisibilityUtils.setGone(this)
        }.also { fullPagerContainer.removeView(it) }
        tvScanning.finishScanning()

        resizeScrollViewLayout()
        ViewVisibilityUtils.setGoneAll(previewOutline)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        // An intent without a usable Uri leaves initControls at once, with no query and no finish.
        mUri = with(CommonUtils) { intent.extractSharedUri() } ?: return
        imageRotationDegree = intent.getIntExtra("ROTATION_KEY", 0)
        val screenWidth = ImageConfig.MAX_WIDTH
        // The decode is capped at ImageConfig.MAX_WIDTH before scaleDown. A null or recycled
        // result shows a toast and closes the screen.
        bitmap = UriPathUtils.decodeRotatedBitmap(this, mUri, null, screenWidth)
        bitmap = bitmap?.let { scaleDown(it) }
        if (bitmap == null || bitmap!!.isRecycled) {
            ToastUtils.showShortToast(R.string.crop_image_failed)
            finish()
            return
        }
        // Only an image narrower than the target width is passed to scaleToWidth. Wider images
        // give null there, and a null result keeps the existing bitmap.
        bitmap = scaleToWidth(bitmap?.takeIf { it.width < screenWidth }, screenWidth).run {
            if (this == null) bitmap else this
        }
        ivSearch.setImageBitmap(bitmap)
        ivSearch.setOnSelectedListener(object : MarkedImageView.OnSelectedListener {
            // An image tap drives the pager directly, without animation, and sets
            // manualSelectQuestion so that onTabSelected skips its own log.
            override fun onSelected(position: Int, currentPosition: Int) {
                manualSelectQuestion = true
                logResultSelected("clickFrame", "${currentPosition + 1}/${position + 1}")
                viewPager2.setCurrentItem(position, false)
                scrollToSelect(position)
                setHalfExpandWhenCollapsed()

            }

        })
        previewContainer.setRoundedOutline(20.dpToPxFloat())



        ViewClickUtils.setThrottledClickListener(ivBack) {
            backToTriggerAd()
        }
        viewPager2Adapter = CutQuestionResultAdapter(
            this,
            cutQuestionResultData,
            cutBitmapList
        )
        viewPager2.adapter = viewPager2Adapter
        // Keeps one page on each side alive. The fragments then exist for the "f"+itemId tag
        // lookup in onBackPressed.
        viewPager2.offscreenPageLimit = 1
        viewPager2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            tab.text = (position + 1).toString()
        }.attach()
        // Clears the listeners before adding this one, so it is the only tab listener after the
        // mediator attaches.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)
        viewPager2.registerOnPageChangeCallback(onPageChangeCallback)
        bottomBar.retakeAction = {
            backToTriggerAd()
        }
        // The query starts before the observers are registered. Its results arrive asynchronously
        // on the main thread, after the registration.
        fullPageQuery()
        // A null question just reveals the bar. A question fills it with the 1-based number of the
        // current page.
        currentQuestionViewModel.getQuestionLiveData().observe(this) { question ->
            if (question == null) {
                bottomBar.let { ViewVisibilityUtils.setVisibleAll(it) }
            } else {
                bottomBar.setData(
                    question,
                    "fullpage",
                    "${viewPager2.currentItem + 1}"
                )
            }
        }
        // Reaching the bottom, or content that cannot scroll, asks for the bar. Those requests
        // take effect only in the expanded state, and scrolling away hides a visible bar.
        currentQuestionViewModel.getScrollLiveData().observe(this) { scroll ->
            when (scroll) {
                MultiQuestionViewModel.SCROLL_BOTTOM -> animateToShowBottomBar()
                MultiQuestionViewModel.NO_SCROLL_BOTTOM -> if (bottomBar.visibility == View.VISIBLE) animateToHideBottomBar()
                MultiQuestionViewModel.CAN_NOT_SCROLL -> animateToShowBottomBar()
            }
        }
    }

    /**
     * Logs only changes that follow a user drag. The flag is cleared, so later programmatic state
     * changes are not logged.
     */
    private fun logBottomSheetState(state: String) {
        if (manualDragBottomSheet) {
            AnswerAnalytics.logEvent(
                "fullpage_result_drawer_change",
                state
            )
            manualDragBottomSheet = false
        }
    }

    /**
     * Each event carries how the switch happened, the from/to pair and the current result count.
     */
    private fun logResultSelected(kind: String, position: String) {
        AnswerAnalytics.logEvent(
            "fullpage_result_switch",
            kind,
            position,
            "${cutQuestionResultData.size}"
        )
    }

    /**
     * The page fragment's tag follows ViewPager2's "f" plus item id scheme. If that fragment
     * consumes back, nothing else happens; otherwise the activity handles it.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentByTag("f${viewPager2Adapter?.getItemId(viewPager2.currentItem)}") as? SingleQuestionResultFragment)
            ?.let { fragment ->
                if (fragment.onBackPressed()) {
                    return
                }
            }
        backToTriggerAd()
    }

    /**
     * Replaces the adapter's list in place, notifies the adapter of the new range and ends the
     * scanning state. Every path through showCutResult passes through here.
     */
    private fun refreshData(newList: List<ResultBase>) {
        cutQuestionResultData.clear()
        cutQuestionResultData.addAll(newList)
        viewPager2Adapter?.notifyItemRangeInserted(0, cutQuestionResultData.size)
        hideScanningLoading()
    }

    private fun resizeScrollViewLayout() {
        imageScrollView.post {
            imageScrollView.setPadding(16.dpToPx(), 72.dpToPx(), 16.dpToPx(), 0)
        }
    }

    /**
     * Does nothing when the list is empty or ends in a placeholder, because placeholders have no
     * rect in ivSearch. It animates from the current scroll to the target over the shared 300 ms
     * animator, and skips the animation when both values match.
     */
    private fun scrollToSelect(position: Int) {
        if (cutQuestionResultData.size > 0 && cutQuestionResultData.last() is QuestionRegionResult) {
            val startY = imageScrollView.scrollY
            val endY = calculateScrollYForImage(position)
            if (startY != endY) {
                ensureScrollAnimator()
                scrollAnimator?.setIntValues(startY, endY)
                scrollAnimator?.start()
            }
        }
    }

    /**
     * Gives the drawer the full container height with a 0.5 half-expanded ratio and a 100dp peek.
     * It starts half expanded, and the callback added here ties later state changes to logging,
     * image scroll and the bottom bar.
     */
    private fun setHalfBottomSheet() {
        behavior.apply {
            expandedOffset = resources.getDimensionPixelSize(R.dimen.result_sheet_expanded_offset)
            isFitToContents = false
            isHideable = false
            peekHeight = 100.dpToPx()
            halfExpandedRatio = 0.5f
            val lp = bottomResultDrawer.layoutParams
            lp.height = fullPagerContainer.measuredHeight
            bottomResultDrawer.layoutParams = lp
            state = BottomSheetBehavior.STATE_HALF_EXPANDED
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            manualDragBottomSheet = true
                        }

                        BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                            logBottomSheetState("half")
                            viewPager2Adapter?.let {
                                val position = viewPager2.currentItem
                                // Guards against a pager index outside the adapter's items before
                                // the rect lookup, because calculateScrollYForImage throws on a
                                // bad position.
                                if (position >= 0 && position < it.itemCount) {
                                    scrollToSelect(position)
                                }
                            }
                            if (bottomBar.visibility == View.VISIBLE) {
                                animateToHideBottomBar()
                            }
                        }

                        BottomSheetBehavior.STATE_EXPANDED -> {
                            logBottomSheetState("full")
                            if (bottomBar.visibility != View.VISIBLE) {
                                // Asks the page, through the shared view model, whether it can
                                // scroll. Its answer comes back through getScrollLiveData and may
                                // reveal the bar.
                                currentQuestionViewModel.queryCanScrollLiveData().value = true
                            }
                        }

                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            manualDragBottomSheet = false
                            // Returns the image to its top when the sheet collapses.
                            imageScrollView.fullScroll(View.FOCUS_UP)
                            if (bottomBar.visibility == View.VISIBLE) {
                                animateToHideBottomBar()
                            }
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }

    }

    /**
     * A selection made while the sheet is collapsed reopens it halfway, so the chosen answer
     * becomes visible.
     */
    private fun setHalfExpandWhenCollapsed() {
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    /**
     * Placeholder results get a fixed sheet whose height equals its peek height, 55% of the
     * container. For example, a 2000 px container gives 1100 px for both values, so expanding does
     * not change its size.
     */
    private fun setRestrictBottomSheet() {
        fullPagerContainer.post {
            val lp = bottomResultDrawer.layoutParams
            val height = (fullPagerContainer.measuredHeight * 0.55f).toInt()
            lp.height = height
            behavior.peekHeight = height
            bottomResultDrawer.layoutParams = lp
            behavior.isHideable = false
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    private fun showCutResult(newList: List<ResultBase>) {
        // A placeholder is recognised only when the list holds exactly one item of a placeholder
        // kind. A single real region goes to the region branch.
        val item = newList.takeIf { it.size == 1 }?.last()
        if (item is NetworkUnavailableResult || item == CutNoResult || item == CutOverLimitResult) {
            AnswerAnalytics.logEvent(
                "result_show",
                "fullpage",
                count = "0",
                extra = ""
            )
            AnswerAnalytics.logEvent("fullpage_result_show", count = "0")
            refreshData(newList)
            showTabOrNot(false)
            ViewVisibilityUtils.setVisibleAll(bottomBar)
            setRestrictBottomSheet()
            enableImageScroll(false)
        } else {
            AnswerAnalytics.logEvent("fullpage_result_show", count = "${newList.size}")
            AdLoader.preload(this, AdPlacement.QUERY_RESULT)
            val imageRectList = ArrayList<RectF>()
            for (result in newList) {
                // Every item here is cast to QuestionRegionResult. Entries 0–1 and 4–5 of
                // parseBounds give the corners of its rect in image coordinates, truncated to
                // whole pixels.
                result as QuestionRegionResult
                val topLeft = PointF(
                    result.parseBounds()[0].toInt().toFloat(),
                    result.parseBounds()[1].toInt().toFloat()
                )
                val bottomRight = PointF(
                    result.parseBounds()[4].toInt().toFloat(),
                    result.parseBounds()[5].toInt().toFloat()
                )
                imageRectList.add(RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y))
            }
            ivSearch.setRectFList(imageRectList)
            // Posted so that ivSearch has applied the new rects before the crops are taken. The
            // crops, the data and the sheet setup then run together in that order.
            ivSearch.post {

                cutBitmapList.addAll(ivSearch.getCroppedBitmapList())
                refreshData(newList)
                showTabOrNot(true)
                setHalfBottomSheet()
                enableImageScroll(true)
            }

        }
    }

    private fun showScanningLoading() {
        // Posted so that previewContainer has its laid-out bounds before scannerWrapper is created
        // from them.
        previewContainer.post {
            scannerWrapper.scannerBar.apply {

                if (parent == null) {
                    fullPagerContainer.addView(this)
                }
                startScan()
                ViewVisibilityUtils.setVisible(this)
            }
            tvScanning.startScanning()
            ViewVisibilityUtils.setVisibleAll(previewOutline)
        }
    }

    /**
     * The tab strip and the guide line appear together only for real region results.
     */
    private fun showTabOrNot(show: Boolean) {
        if (show) {
            ViewVisibilityUtils.setVisibleAll(tabLayout, touchGuideLine)
        } else {
            ViewVisibilityUtils.setGoneAll(tabLayout, touchGuideLine)
        }
    }

    /**
     * Detaches the two listeners that were registered in initControls.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewPager2.unregisterOnPageChangeCallback(onPageChangeCallback)
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener)
    }

    /**
     * Binds every lateinit view used by initControls and by the lazy behavior and scanner. It must
     * run before either of them is used.
     */
    override fun findViews() {
        bottomResultDrawer = findViewById(R.id.bottom_result_drawer)
        previewContainer = findViewById(R.id.frame_image_preview)
        viewPager2 = findViewById(R.id.pager_cut_answer)
        ivSearch = findViewById(R.id.iv_result)
        ivBack = findViewById(R.id.iv_back)
        tabLayout = findViewById(R.id.tab_layout)
        bottomBar = findViewById(R.id.bottom_bar)
        imageScrollView = findViewById(R.id.image_scroll)
        fullPagerContainer = findViewById(R.id.full_pager_container)
        transparentView = findViewById(R.id.transparent_view)
        tvScanning = findViewById(R.id.tv_scanning)
        previewOutline = findViewById(R.id.preview_outline)
        touchGuideLine = findViewById(R.id.touch_question_guide_line)
    }
}
