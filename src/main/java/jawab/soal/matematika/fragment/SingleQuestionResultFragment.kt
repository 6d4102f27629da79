/*
 * Runs a single image search and shows the returned items, or one placeholder item on failure, as
 * pages in a ViewPager2 with matching tabs. initControls finds the views, starts queryResult and
 * then attaches the adapter, which reads the shared resultData list. queryResult encodes the
 * bitmap off the main thread, calls the search service and passes the items or a placeholder to
 * refreshData; refreshData logs analytics, replaces resultData and calls showResult to notify the
 * pager. Page callbacks log views and, while the fragment is resumed, post the current item to the
 * activity-scoped view model that drives the bottom bar.
 */
package jawab.soal.matematika.fragment

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evlazo.common.getJpegQuality
import com.evlazo.common.isWithinLimit
import com.evlazo.common.NetworkUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.ViewVisibilityUtils.setGoneAll
import com.evlazo.common.ViewVisibilityUtils.setVisibleAll
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.QuestionResultAdapter
import jawab.soal.matematika.adapter.SingleQuestionResultAdapter
import jawab.soal.matematika.model.viewmodel.AdLoadViewModel
import jawab.soal.matematika.model.viewmodel.MultiQuestionViewModel
import jawab.soal.matematika.view.CustomTabLayout
import java.io.ByteArrayOutputStream
import app.ad.AdPlacement
import ads.AdLoader
import analytics.AnswerAnalytics
import app.api.ApiFactory
import app.api.SearchService
import exception.ImageTooLargeException
import app.remoteconfig.RemoteConfigHolder
import search.EmptyResult
import search.OverLimitResult
import search.NoNetworkResult
import search.Question
import search.ResultItem
import search.SearchResult
import search.WebResult
import timing.LoadTimer
import app.inviter.zeroString
import util.chooseByFlag
import util.trackResultCount

/**
 * Shows the results of one image search in a ViewPager2 with a tab per result. Placeholder items
 * stand in for failures: empty, no network, and OverLimitResult for an oversize image.
 */
class SingleQuestionResultFragment : BaseFragment() {
    private lateinit var viewPager: ViewPager2
    private lateinit var shimmerViewPagerLayout: ShimmerFrameLayout
    private lateinit var singleTabLayout: CustomTabLayout
    private lateinit var shimmerTabLayout: ShimmerFrameLayout
    private lateinit var tabDivider: View
    /**
     * Holds the latest successful search response; it is not set on the failure paths.
     */
    private var questionResult: SearchResult? = null
    /**
     * Shared with SingleQuestionResultAdapter by reference, so every change must be followed by a
     * matching notifyItemRange call on the adapter.
     */
    private val resultData = mutableListOf<ResultItem>()
    /**
     * Must be set before initControls runs; if it is still null, queryResult shows the empty
     * placeholder without making a request.
     */
    var bitmap: Bitmap? = null
    var questionIndex = ""

    private val resultViewModel: MultiQuestionViewModel<ResultItem> by activityViewModels()
    private val adViewModel: AdLoadViewModel by activityViewModels()

    /**
     * Each placeholder list is built once and reused on every failure; its action keeps a
     * reference to this fragment.
     */
    private val noNetworkResult by lazy {
        listOf(NoNetworkResult(ResultReloadAction(this)))
    }

    private val emptyResult by lazy {
        listOf(EmptyResult(ResultRefreshAction(this)))
    }

    private var totalSearchCount = 0

    /**
     * Restores the running count at construction, defaulting to 0 when no prefs object or key
     * exists; queryResult increments and saves it.
     */
    init {
        val prefs = PrefsUtils.getPrefs("total_search_count")
        totalSearchCount = prefs?.getInt("total_search_count", 0) ?: 0
    }

    /**
     * The range check skips the update when the list is empty or the page index is stale. A failed
     * list posts null, so no placeholder reaches the bottom bar.
     */
    private fun dispatchBottomBarData() {
        if (viewPager.currentItem in 0 until resultData.size) {
            resultViewModel.getQuestionLiveData().value =
                if (resultData.isResultFailed()) {
                    null
                } else {
                    resultData[viewPager.currentItem]
                }
        }
    }

    private fun findViews() {
        // Each !! throws if root or a view id is missing, so this must run before any method that
        // touches the views.
        viewPager = root?.findViewById<ViewPager2>(R.id.viewPager)!!
        shimmerViewPagerLayout = root?.findViewById<ShimmerFrameLayout>(R.id.shimmerViewPagerLayout)!!
        singleTabLayout = root?.findViewById<CustomTabLayout>(R.id.singleTabLayout)!!
        shimmerTabLayout = root?.findViewById<ShimmerFrameLayout>(R.id.shimmerTabLayout)!!
        tabDivider = root?.findViewById<View>(R.id.tabDivider)!!
    }

    private fun initTabTitle(tab: TabLayout.Tab, position: Int) {
        // getOrNull yields a null title for a position past the list end instead of throwing.
        val resultItem = resultData.getOrNull(position)
        tab.text = resultItem?.title
    }

    /**
     * A list counts as failed when it holds exactly one non-Question item, so [WebResult] is
     * failed but [Question] and [Question, WebResult] are not.
     */
    private fun List<ResultItem>.isResultFailed(): Boolean {
        return size == 1 && this[0] !is Question
    }

    private fun logResultShow(position: Int) {
        val resultItem = resultData.getOrNull(position)
        when (resultItem) {
            is WebResult -> AnswerAnalytics.logEvent("result_webresult", "fullpage", questionIndex = questionIndex)
            is Question -> {
                // The first page adds source and count fields and calls trackResultCount. Later
                // pages log only a position-based name, e.g. position 2 logs "result_result3".
                // Placeholders log nothing.
                if (position == 0) {
                    trackResultCount()
                    AnswerAnalytics.logEvent(
                        "result_result${position + 1}",
                        "fullpage",
                        source = zeroString(),
                        count = "0",
                        questionIndex = questionIndex,
                    )
                } else {
                    AnswerAnalytics.logEvent(
                        "result_result${position + 1}",
                        "fullpage",
                        questionIndex = questionIndex,
                    )
                }
            }
            else -> Unit
        }
    }

    private fun preloadBackAd() {
        // Parses to a number, so "01" also matches here, while the ad observer in initControls
        // compares the string to "1".
        if (questionIndex.toIntOrNull() == 1) {
            this.activity?.let {
                AdLoader.preload(it, AdPlacement.QUERY_BACK)
            }
        }
    }

    private fun preloadWebResult() {
        // Defers page creation until the main queue is idle, so it does not compete with the first
        // page's layout.
        Looper.myQueue().addIdleHandler {
            createWebResultPages()
        }
    }

    private fun createWebResultPages(): Boolean {
        // Index 0 is skipped, and only WebResult items are created in advance.
        resultData.withIndex().filter { (index, resultItem) ->
            index > 0 && resultItem is WebResult
        }.forEach { (index, _) ->
            (viewPager.adapter as? FragmentStateAdapter)?.createFragment(index)
        }
        // Returning false removes this idle handler after it has run once.
        return false
    }

    private fun queryResult() {
        // Shows the shimmer until refreshData or the adapter's onLoaded callback hides it.
        setVisibleAll(shimmerTabLayout, shimmerViewPagerLayout)
        // With no connection, the placeholder is shown at once and no request is made.
        if (!NetworkUtils.isNetworkConnected()) {
            refreshData(noNetworkResult)
            return
        }
        val bmp = this.bitmap
        if (bmp != null) {
            // The timer is ended only on success, so errors leave startTime unset.
            LoadTimer.startTime = System.currentTimeMillis()
            // fromCallable runs the JPEG and Base64 encoding on the io scheduler chosen by
            // subscribeOn below.
            Single.fromCallable { encodeBitmapBase64() }
                .flatMap { base64: String ->
                    if (isWithinLimit(base64)) {
                        val ocrProvider: Int = RemoteConfigHolder.getIntValue("ocr_provider")
                        ApiFactory.createService(
                            SearchService::class.java,
                            chooseByFlag("http://search-internal.example/", "https://api.example/"),
                        ).searchSingle(base64, true, ocrProvider)
                    } else {
                        // An oversized image never reaches the network; the error handler maps
                        // this exception to OverLimitResult.
                        Single.error<SearchResult>(ImageTooLargeException())
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable<SearchResult>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                    { searchResult: SearchResult ->
                        LoadTimer.end()
                        this.questionResult = searchResult
                        if (searchResult.isShowTrans) {
                            showTranslationEntry()
                        }
                        val webUrls = searchResult.getWebUrlList()
                        if (!webUrls.isNullOrEmpty()) {
                            // Only responses that contain web URLs raise the saved search count.
                            totalSearchCount++
                            PrefsUtils.putIntPref(totalSearchCount, "total_search_count")
                        }
                        // Logs a no-match event when web links came back but no questions did.
                        if (!searchResult.getWebUrlList().isNullOrEmpty() && searchResult.getQuestionList().isNullOrEmpty()) {
                            AnswerAnalytics.logEvent(
                                "result_nomatch",
                                "fullpage",
                                questionIndex = questionIndex,
                            )
                        }
                        // A null item list from buildItems falls back to the empty placeholder.
                        val items = searchResult.buildItems(viewPager.context) ?: emptyResult
                        refreshData(items)
                    }
                ) { throwable ->
                    if (throwable is ImageTooLargeException) {
                        refreshData(listOf(OverLimitResult()))
                    } else {
                        // Connectivity is checked again at error time to choose between the empty
                        // placeholder and the no-network placeholder.
                        if (NetworkUtils.isNetworkConnected()) {
                            refreshData(emptyResult)
                        } else {
                            refreshData(noNetworkResult)
                        }
                    }
                }
        } else {
            refreshData(emptyResult)
        }
    }

    private fun encodeBitmapBase64(): String {
        // Returns "" when no bitmap is set.
        val bmp = bitmap ?: return ""
        val jpegQuality = getJpegQuality(bmp)
        val stream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream)
        // Base64.DEFAULT inserts line breaks, and they are removed so the request carries a
        // single-line string.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
            .orEmpty()
            .replace("\n", "")
    }

    /**
     * Offline, the current pages stay and only a toast is shown. Online, the pages are cleared and
     * their removal is notified first, so the insert notified by the next showResult matches the
     * list.
     */
    internal fun refreshAction() {
        if (NetworkUtils.isNetworkConnected()) {
            if (resultData.size > 0) {
                val removed = resultData.size
                resultData.clear()
                viewPager.adapter?.notifyItemRangeRemoved(0, removed)
            }
            queryResult()
        } else {
            ToastUtils.showShortToast(R.string.no_network)
        }
    }

    private fun refreshData(data: List<ResultItem>) {
        // On failure the shimmer is hidden here, because no adapter page will call onLoaded for a
        // placeholder.
        if (data.isResultFailed()) {
            //empty诊断无解析 nonetwork诊断无网络oversize诊断太长
            AnswerAnalytics.logEvent("result_show", "fullpage", count = "0", questionIndex = "")
            when (data[0]) {
                is EmptyResult -> AnswerAnalytics.logEvent(
                    "result_notext",
                    "fullpage",
                    questionIndex = questionIndex,
                )

                is NoNetworkResult -> AnswerAnalytics.logEvent(
                    "result_nonetwork",
                    "fullpage",
                    questionIndex = questionIndex,
                )

                is OverLimitResult -> AnswerAnalytics.logEvent("result_oversize", "fullpage")
                else -> Unit
            }
            setGoneAll(shimmerTabLayout, shimmerViewPagerLayout)
        } else {
            // The count is one less than the item count, e.g. four items log "3"; an empty list
            // logs "0".
            AnswerAnalytics.logEvent(
                "result_show",
                "fullpage",
                count = (if (data.isNotEmpty()) data.size - 1 else 0).toString(),
                questionIndex = questionIndex,
            )
        }
        // The list is replaced in place and not reassigned, because the adapter holds this same
        // instance.
        resultData.clear()
        resultData.addAll(data)
        showResult()
    }

    private fun setTabTiles() {
        // Tabs are shown only when the first item has a non-blank title; otherwise the tab row and
        // divider are hidden.
        val title = resultData.getOrNull(0)?.title
        if (!title.isNullOrBlank()) {
            setGoneAll(shimmerTabLayout)
            setVisibleAll(singleTabLayout, tabDivider)
        } else {
            setGoneAll(singleTabLayout, tabDivider)
        }
    }

    private fun showResult() {
        // When this runs before initControls has attached the adapter, the ?. skips the notify and
        // the adapter reads the filled list when it is attached.
        viewPager.adapter?.notifyItemRangeInserted(0, resultData.size)
        setTabTiles()
        preloadWebResult()
    }

    override val layoutId: Int
        get() = R.layout.layout_question_result

    override fun initControls() {
        findViews()
        // The request starts before the adapter exists; the offline and no-bitmap paths fill
        // resultData synchronously at this point.
        queryResult()
        viewPager.run {
            adapter = SingleQuestionResultAdapter(
                childFragmentManager,
                lifecycle,
                resultData,
                questionIndex,
                object : QuestionResultAdapter.OnResultLoadedListener {
                    // Called by the adapter once a result page has loaded; it hides the page
                    // shimmer and may preload the back ad.
                    override fun onLoaded() {
                        preloadBackAd()
                        setGoneAll(shimmerViewPagerLayout)
                    }
                }
            )
            // Keeps one page on each side alive next to the current page.
            offscreenPageLimit = 1
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        TabLayoutMediator(singleTabLayout, viewPager) { tab, position ->
            initTabTitle(tab, position)
        }.attach()
        // Two callbacks are registered: the tab layout's own callback and the logging callback
        // below; the bottom-bar callback is added only in onResume.
        viewPager.registerOnPageChangeCallback(singleTabLayout.CustomOnPageChangeCallback(null))
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position < resultData.size) {
                        logResultShow(position)
                    }
                }
            }
        )

        adViewModel
            .preloadAdLiveData
            .observe(viewLifecycleOwner) {
                // For the first question only, the ad preloads follow the number of Question
                // items: two preload QUERY_RESULT2, three preload QUERY_RESULT2 and QUERY_RESULT3,
                // and any other count preloads nothing.
                if (it) {
                    if (questionIndex == "1") {
                        this.context?.let {
                            when (resultData.filterIsInstance<Question>().size) {
                                2 -> {
                                    AdLoader.preload(it, AdPlacement.QUERY_RESULT2)
                                }

                                3 -> {
                                    AdLoader.preload(it, AdPlacement.QUERY_RESULT2)
                                    AdLoader.preload(it, AdPlacement.QUERY_RESULT3)
                                }

                                else -> Unit
                            }
                        }
                    }
                }
            }
    }

    fun onBackPressed(): Boolean {
        // Builds the child tag from "f" and the current item's hashCode, or 0 when no item exists,
        // then looks up that child fragment.
        val item =
            childFragmentManager.findFragmentByTag("f${resultData.getOrNull(viewPager.currentItem)?.hashCode() ?: 0}")
        // Returns true only when the current page is a QuestionWebFragment that handled back
        // itself; otherwise the caller handles it.
        return (item as? QuestionWebFragment)?.onBackPressed() == true
    }

    /**
     * Kept in a field so the same instance can be unregistered in onPause and registered again in
     * onResume.
     */
    private val onPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (position < resultData.size) dispatchBottomBarData()
        }
    }

    override fun onPause() {
        super.onPause()
        // While paused, page changes do not update the shared bottom-bar data.
        viewPager.unregisterOnPageChangeCallback(onPageChangeListener)
    }

    override fun onResume() {
        super.onResume()
        // Posts the current page first, because returning to the fragment fires no page-selected
        // event.
        dispatchBottomBarData()
        viewPager.registerOnPageChangeCallback(onPageChangeListener)
    }

    private fun showTranslationEntry() {
    }

    companion object
}
