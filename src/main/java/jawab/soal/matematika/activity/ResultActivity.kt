/*
 * Shows search results for a photographed question. The activity receives a cropped bitmap through
 * a binder in the launching intent, shows it at the top, uploads it as Base64 JPEG to a search
 * service, and shows the returned items as ViewPager2 pages with two tab strips kept in step.
 * initControls reads the bitmap and calls queryResult, which encodes and sends it on an io thread
 * and passes the resulting list to refreshData; refreshData logs analytics, replaces resultData
 * and calls showResult to update the adapter, bottom bar and tabs. resultData is the one list read
 * by the adapter, the tab mediator, the bottom bar and back handling. The bitmap is shared by the
 * upload thread and onDestroy, which both synchronize on it.
 */
package jawab.soal.matematika.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evlazo.common.ContextProvider
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.NetworkUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.getJpegQuality
import com.evlazo.common.isWithinLimit
import com.evlazo.common.setGone as gone
import com.evlazo.common.setOnClick as clicks
import com.evlazo.common.visible as show
import com.tencent.mmkv.MMKV
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.QuestionResultAdapter
import jawab.soal.matematika.dialog.SearchFeedbackDialog
import jawab.soal.matematika.fragment.QuestionWebFragment
import jawab.soal.matematika.model.viewmodel.AdLoadViewModel
import jawab.soal.matematika.model.viewmodel.QuestionViewModel
import jawab.soal.matematika.view.CustomTabLayout
import jawab.soal.matematika.view.FixBitmapRecycledImageView
import jawab.soal.matematika.view.ResultBottomBar
import jawab.soal.matematika.view.ResultTabLayout
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import analytics.AnswerAnalytics
import app.api.ApiFactory
import app.api.SearchService
import app.bitmap.BitmapBinder
import exception.ImageTooLargeException
import feedback.FeedbackHelper
import app.inviter.zeroString
import app.remoteconfig.RemoteConfigHolder
import search.EmptyResult
import search.OverLimitResult
import search.NoNetworkResult
import search.Question
import search.ResultItem
import search.SearchResult
import search.WebResult
import app.subscription.PurchaseScenario
import app.subscription.VipManager
import timing.LoadTimer
import app.ad.AdEvent
import app.ad.AdPlacement
import ads.AdLoader
import util.inflateStub
import util.isSameDay
import util.chooseByFlag
import util.fadeIn
import util.fadeOut
import util.startShimmers
import util.stopShimmers
import util.trackResultCount

class ResultActivity : BaseActivity() {

    private val viewModel: QuestionViewModel by viewModels()
    private val adViewModel: AdLoadViewModel by viewModels()

    private val progressBarStub by lazy { findViewById<ViewStub>(R.id.progress_bar_stub) }

    /**
     * Reused for the no-match case and for failures while still online; lazy so that resources are
     * read only after the activity has a context.
     */
    private val emptyResult by lazy {
        EmptyResult().apply {
            title = resources.getString(R.string.recognition_result_is_null) + " 1"
            text = "1"
        }
    }
    /**
     * Single-item list used whenever there is no connection or no bitmap; its item carries a
     * ResultRefreshAction bound to this activity.
     */
    private val noNetworkResult by lazy {
        listOf<ResultItem>(NoNetworkResult(ResultRefreshAction(this)))
    }

    private var bitmap: Bitmap? = null
    private var questionResult: SearchResult? = null
    private var fromDemo = false
    /**
     * Both counters are read from preferences when the activity is constructed, incremented in
     * queryResult, and written back only in showSubjectFeedbackOrElse.
     */
    private var searchCount = PrefsUtils.getPrefs("search_count")?.getInt("search_count", 0) ?: 0
    private var totalSearchCount = PrefsUtils.getPrefs("total_search_count")?.getInt("total_search_count", 0) ?: 0
    /**
     * Assigned in the init block below.
     */
    private val activityLauncher: ActivityResultLauncher<Intent>
    /**
     * Starts at -1 so that the first onPageSelected(0) gets past the same-position guard.
     */
    private var lastItemPosition = INVALID_POSITION

    override val layoutId = R.layout.activity_result

    override fun findViews() {
        viewPager = findViewById(R.id.vp_result)
        appBarLayout = findViewById(R.id.ab_result)
        ivCrop = findViewById(R.id.iv_result_crop)
        ivBack = findViewById(R.id.iv_back)
        bottomBar = findViewById(R.id.bottom_bar_result)
        mlTop = findViewById(R.id.ml_result_top)
        tabLayout = findViewById(R.id.tabLayout)
        tvTranslate = findViewById(R.id.tv_translate)
        tabTop = findViewById(R.id.tab_result_top)
        shimmerTabLayout = findViewById(R.id.shimmer_tab_layout)
        shimmerViewPagerLayout = findViewById(R.id.shimmer_vp_layout)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_slide_out_right)
    }

    /**
     * Order matters: bitmap must be set before setTopImage and queryResult use it, and the
     * activity finishes at once if no bitmap came with the intent.
     */
    override fun initControls(savedInstanceState: Bundle?) {
        fromDemo = intent.getBooleanExtra("FROM_DEMO_KEY", false)
        val photoBundle = intent.getBundleExtra("PHOTO_KEY")
        val binder = photoBundle?.getBinder("BITMAP_KEY") as? BitmapBinder
        // The copy gives this activity its own mutable bitmap, which onDestroy recycles; a null
        // config falls back to ARGB_8888.
        bitmap = binder?.bitmap?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, true) }

        if (bitmap == null) {
            ToastUtils.showShortToast(R.string.not_take_photo_toast)
            finish()
            return
        }
        setTopImage()
        bindBottomBarData()
        queryResult()
        // Save the cropped image to a private file once the main thread is idle
        Looper.myQueue().addIdleHandler {
            bitmap?.let {
                val context = ContextProvider.appContext
                if (context != null) {
                    try {
                        val stream = BufferedOutputStream(context.openFileOutput(tempCropFileName, Context.MODE_PRIVATE))
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        stream.flush()
                        stream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            ivCrop.setLocalFilePath(getFileStreamPath(tempCropFileName)?.path)
            false
        }
        ivBack.clicks {
            showSubjectFeedbackOrElse {
                backToTriggerAd()
            }
        }
        bottomBar.retakeAction = {
            showSubjectFeedbackOrElse {
                backToTriggerAd()
            }
        }
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i ->
            onAppBarOffsetChanged(layout, i)
        })

        // The adapter gets the same resultData list, so refreshData changes its contents in place
        // instead of replacing it. Once a page has loaded, this stops the page shimmer, may
        // preload the rewarded ad and raises offscreenPageLimit to 1.
        viewPager.adapter = QuestionResultAdapter(supportFragmentManager, lifecycle, resultData, object : QuestionResultAdapter.OnResultLoadedListener {
            override fun onLoaded() {
                preloadAdOnResultValid()
                stopShimmers(shimmerViewPagerLayout)
                Log.d(
                    "TimerLog",
                    "\u5ba2\u6237\u7aef\u8bf7\u6c42\u6210\u529f\uff0c\u8017\u65f6" + (System.currentTimeMillis() - LoadTimer.startTime) + "\u6beb\u79d2"
                )
                viewPager.offscreenPageLimit = 1
            }

        })
        viewPager.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Tab titles come from resultData at each position, so they follow whatever refreshData
        // last stored.
        TabLayoutMediator(
                tabLayout, viewPager,
                TabLayoutMediator.TabConfigurationStrategy { tab, position -> tab.text = resultData.getOrNull(position)?.title }).attach()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Ignore repeated callbacks for the page that is already shown
                if (position == lastItemPosition) {
                    return
                }
                // The size check covers callbacks that arrive before results exist or after the
                // list has shrunk.
                if (position < resultData.size) {
                    lastItemPosition = position
                    tabTop.getTabAt(position)?.select()
                    bindBottomBarData()
                    logResultShow(position)
                }
            }
        })
        viewPager.registerOnPageChangeCallback(tabLayout.CustomOnPageChangeCallback(null))
        // tabTop and viewPager drive each other; the loop stops because onPageSelected returns
        // early for the position already shown.
        tabTop.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPager.currentItem = tabTop.selectedTabPosition
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Writes the unlock value into every Question's flagged field, which isQuestionLocked
        // reads, then refreshes the bottom bar.
        viewModel.unlockLiveData.observe(this) {
            for (question in resultData.asSequence().filter { any -> any is Question }.map { any -> any as Question }) {
                question.flagged = it
            }
            bindBottomBarData()
        }
        adViewModel.rewardAdLoadLiveData.observe(this) {
            // The progress bar lives in a ViewStub, so the stub must be inflated before
            // findViewById can return it.
            inflateStub(progressBarStub)
            val progressBar = findViewById<View>(R.id.pb_result_ad)
            if (it) progressBar.fadeIn() else progressBar.fadeOut()
        }
        adViewModel.preloadAdLiveData.observe(this) {
            if (it) {
                // Preloads depend on the number of Question items: 2 preloads QUERY_RESULT2, 3
                // preloads QUERY_RESULT2 and QUERY_RESULT3, and any other count preloads nothing.
                when (resultData.filterIsInstance<Question>().size) {
                    2 -> AdLoader.preload(this, AdPlacement.QUERY_RESULT2)
                    3 -> {
                        AdLoader.preload(this, AdPlacement.QUERY_RESULT2)
                        AdLoader.preload(this, AdPlacement.QUERY_RESULT3)
                    }
                }
            }
        }
        viewModel.checkWebLiveData.observe(this) {
            // Jumps to the last page only when that page is a web result.
            if (resultData.isNotEmpty() && resultData.last() is WebResult)
                viewPager.currentItem = resultData.size - 1
        }
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Progress is the collapsed distance over the crop image height. For a height of 1000 and
        // an offset of -900, progress is 0.9, inside 0.85..1.0, so the back icon turns black on
        // white; below 0.85 it is white on translucent black.
        val progress = Math.abs(verticalOffset) * 1.0f / ivCrop.height
        mlTop.progress = progress
        if (progress.toDouble() in 0.85..1.0) {
            ivBack.setColorFilter(Color.BLACK)
            ivBack.setBackgroundColor(Color.WHITE)
        } else {
            ivBack.setColorFilter(Color.WHITE)
            ivBack.setBackgroundColor(Color.parseColor("#33000000"))
        }
    }

    // Create the web result fragments ahead of time while the main thread is idle
    private fun preloadWebResult() {
        Looper.myQueue().addIdleHandler {
            // Index 0 is skipped because the first page is created as the current item anyway; the
            // created fragments are not kept here.
            val webResults = resultData.withIndex().filter { (i, any) -> i > 0 && any is WebResult }
            webResults.forEach { (position, _) ->
                val stateAdapter = viewPager.adapter as? FragmentStateAdapter
                stateAdapter?.createFragment(position)
            }
            false
        }
    }

    companion object {
        private const val INVALID_POSITION = -1
    }

    lateinit var viewPager: ViewPager2
    lateinit var appBarLayout: AppBarLayout
    private lateinit var shimmerTabLayout: ShimmerFrameLayout
    private lateinit var shimmerViewPagerLayout: ShimmerFrameLayout
    private lateinit var ivCrop: FixBitmapRecycledImageView
    private lateinit var ivBack: ImageView
    private lateinit var bottomBar: ResultBottomBar
    private lateinit var mlTop: MotionLayout
    private lateinit var tabLayout: CustomTabLayout
    private lateinit var tabTop: ResultTabLayout
    private lateinit var tvTranslate: TextView
    val resultData = mutableListOf<ResultItem>()
    private val tempCropFileName = "crop_temp.jpg"
    /**
     * Calls the base onBackPressed directly, skipping this class's override so the fragment and
     * feedback checks do not run again.
     */
    fun backToTriggerAd() {
        super.onBackPressed()
    }

    /**
     * Also runs again from the result launcher when the restriction screen returns RESULT_OK;
     * being offline or having no bitmap shows the no-network item without sending a request.
     */
    fun queryResult() {
        startShimmers(shimmerTabLayout, shimmerViewPagerLayout)
        if (!NetworkUtils.isNetworkConnected() || bitmap == null) {
            refreshData(noNetworkResult)
            return
        }
        LoadTimer.queryStartTime = System.currentTimeMillis()
        Single.fromCallable {
            // Held against onDestroy's recycle, which may run on the main thread meanwhile.
            bitmap?.let { synchronized(it) {
                // A bitmap already recycled by onDestroy yields an empty string instead of being
                // compressed.
                if (it.isRecycled) return@fromCallable ""
                val quality = getJpegQuality(it)
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                // Base64.DEFAULT breaks lines every 76 characters, so the newlines are removed to
                // send one continuous string.
                val encoded: String? = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                (encoded ?: "").replace("\n", "")
            } } ?: ""
        }
            .flatMap { base64: String ->
                if (isWithinLimit(base64)) {
                    // The OCR provider id from remote config is passed to the search call, and
                    // chooseByFlag picks one of two base URLs.
                    val provider = RemoteConfigHolder.getIntValue("ocr_provider")
                    ApiFactory.create(
                        SearchService::class.java,
                        chooseByFlag("http://search-test.example/", "https://search-api.example/")
                    ).searchSingle(base64, true, provider)
                } else {
                    // Oversized images never reach the network; the error handler below turns this
                    // exception into an OverLimitResult page.
                    Single.error<SearchResult>(ImageTooLargeException())
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<SearchResult>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                { r: SearchResult ->
                    if (r.isRestricted()) {
                        val scenario = PurchaseScenario.QUERY_RESTRICT
                        if (scenario.shouldShow()) {
                            val intent = Intent(this@ResultActivity, VipRestrictActivity::class.java)
                            intent.putExtra("scenario", scenario)
                            activityLauncher.launch(intent)
                        }
                    }
                    if (!r.getQuestionList().isNullOrEmpty()) {
                        // Increments the stored total read fresh from preferences, separately from
                        // the totalSearchCount field.
                        PrefsUtils.putIntPref((PrefsUtils.getPrefs("total_search_count")?.getInt("total_search_count", 0) ?: 0) + 1, "total_search_count")
                        MMKV.defaultMMKV().putInt("free_search_times", VipManager.freeSearchTimes - 1)
                        AdLoader.preload(this@ResultActivity, AdPlacement.QUERY_BACK)
                        AdLoader.loadAd(this@ResultActivity, AdPlacement.QUERY_BACK)
                    }
                    LoadTimer.end()
                    questionResult = r
                    // The session counters count any search that produced OCR text, even when no
                    // questions matched.
                    if (!r.getOcrText().isNullOrEmpty()) {
                        ++searchCount
                        ++totalSearchCount
                    }
                    if (r.isShowTrans) showTranslationEntry()
                    // OCR text with no matches puts emptyResult first, followed by the built
                    // items. If buildItems returns one web result, the list is [EmptyResult,
                    // WebResult], which refreshData's size-2 branch handles.
                    if (!r.getOcrText().isNullOrEmpty() && r.getQuestionList().isNullOrEmpty()) {
                        AnswerAnalytics.logEvent("result_nomatch", "single", extra = "")
                        val newer = mutableListOf<ResultItem>()
                        newer.add(emptyResult)
                        r.buildItems(this@ResultActivity)?.let { newer.addAll(it) }
                        refreshData(newer)
                    } else {
                        // A null item list from buildItems falls back to the single empty result.
                        val list: List<ResultItem> = r.buildItems(this@ResultActivity) ?: listOf<ResultItem>(emptyResult)
                        refreshData(list)
                    }
                }, { e: Throwable ->
            if (e is ImageTooLargeException) refreshData(listOf<ResultItem>(OverLimitResult()))
            else if (NetworkUtils.isNetworkConnected()) refreshData(listOf<ResultItem>(emptyResult))
            else refreshData(noNetworkResult)
        })
    }

    /**
     * Analytics run before resultData is replaced. A two-item list that starts with EmptyResult
     * logs time 0 and stops both shimmers; every other list goes to nonNormalResultHandler.
     */
    private fun refreshData(list: List<ResultItem>) {
        if (list.size == 2 && list[0] is EmptyResult) {
            AnswerAnalytics.logEvent("result_show", "single", time = "0", extra = "")
            stopShimmers(shimmerTabLayout, shimmerViewPagerLayout)
        } else {
            nonNormalResultHandler(list)
        }
        resultData.clear()
        resultData.addAll(list)
        showResult()
    }

    private fun setTopImage() {
        ivCrop.let {
            it.maxWidth = DisplayLocaleUtils.getScreenWidth()
            it.maxHeight = DisplayLocaleUtils.getScreenWidth()
            it.setImageBitmap(bitmap)
        }
    }

    private fun setTopTabTitles() {
        // The tab strips stay hidden when there is no first item or its title is blank.
        if (resultData.getOrNull(0)?.title.isNullOrBlank()) {
            tabTop.gone()
            tabLayout.gone()
        } else {
            stopShimmers(shimmerTabLayout)
            tabTop.show()
            tabTop.setTabTitlesCollapsed(resultData)
            tabLayout.show()
        }
    }

    private fun showResult() {
        // The adapter is notified first so that viewPager.currentItem is valid when the bottom bar
        // reads it.
        viewPager.adapter?.notifyDataSetChanged()
        bindBottomBarData()
        setTopTabTitles()
        preloadWebResult()
    }

    private fun bindBottomBarData() {
        // Gives the bottom bar the item on the current page, or null when resultData is empty.
        val item = resultData.getOrNull(viewPager.currentItem)
        bottomBar.setData(item, "single")
    }

    private val isQuestionLocked: Boolean
        get() {
            // A list that is empty or that starts with a non-Question item counts as unlocked;
            // otherwise the first Question must be marked and not flagged.
            if (resultData.isEmpty()) return false
            val firstQuestion = resultData.first() as? Question
            return firstQuestion?.marked == true && !firstQuestion.flagged
        }

    private fun preloadAdOnResultValid() {
        // Logs the visit and pubshow events before preloading the rewarded placement.
        if (isQuestionLocked) {
            val scene = AdPlacement.QUERY_RESULT_REWARDED
            val placement = AdLoader.getConfig(scene)
            placement.logAdEvent(AdEvent.VISIT, true)
            placement.logAdEvent(AdEvent.PUBSHOW, true)
            AdLoader.preload(this, scene)
        }
    }

    private fun nonNormalResultHandler(list: List<ResultItem>) {
        when {
            // A single non-Question item logs result_show with time 0 plus an event for its type.
            // An empty result also hides the check-web button and leaves the app bar expanded,
            // while the other types collapse it.
            list.size == 1 && list[0] !is Question -> {
                AnswerAnalytics.logEvent("result_show", "single", time = "0", extra = "")
                when (list[0]) {
                    is EmptyResult -> {
                        AnswerAnalytics.logEvent("result_notext", "single", extra = "")
                        viewModel.hideCheckWebBtnLiveData.value = true
                    }
                    is NoNetworkResult -> AnswerAnalytics.logEvent("result_nonetwork", "single", extra = "")
                    is OverLimitResult -> AnswerAnalytics.logEvent("result_oversize", "single")
                    else -> {}
                }
                stopShimmers(shimmerTabLayout, shimmerViewPagerLayout)
                if (list[0] !is EmptyResult) {
                    appBarLayout.setExpanded(false)
                }
            }
            else -> AnswerAnalytics.logEvent("result_show", "single", time = (if (list.isEmpty()) 0 else list.size - 1).toString(), extra = "")
        }
    }

    private fun logResultShow(position: Int) {
        val tempLabel: String
        when (resultData.getOrNull(position)) {
            is Question -> {
                // Labels are one-based, so position 0 logs "result_result1" and is the only
                // position that also calls trackResultCount.
                if (position == 0) {
                    trackResultCount()
                    tempLabel = "result_result" + (position + 1)
                    AnswerAnalytics.logEvent(tempLabel, "single", zeroString(), "0", "")
                } else {
                    tempLabel = "result_result" + (position + 1)
                    AnswerAnalytics.logEvent(tempLabel, "single", extra = "")
                }
            }
            is WebResult -> AnswerAnalytics.logEvent("result_webresult", "single", extra = "")
            else -> {}
        }
    }

    private fun showSubjectFeedbackOrElse(action: () -> Unit) {
        // Counters are saved first, so they are stored whichever branch runs afterwards.
        PrefsUtils.putIntPref(searchCount, "search_count")
        PrefsUtils.putIntPref(totalSearchCount, "total_search_count")
        val isWebResult = resultData.getOrNull(0) is WebResult
        if (isWebResult) {
            val firstInstallTime = try {
                val context = ContextProvider.appContext
                if (context != null) {
                    context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
                } else {
                    0L
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
            // An install time that could not be read (0) counts as installed today; on install day
            // the dialog is considered only after more than three searches.
            val installedToday = firstInstallTime == 0L || isSameDay(System.currentTimeMillis(), firstInstallTime)
            val searchedOftenToday = installedToday && searchCount > 3
            // Show the feedback dialog at most once per interval of searches
            if (!installedToday || searchedOftenToday) {
                val interval = FeedbackHelper.interval
                // Example with an interval of 5: search count 6 gives position 1, which clears the
                // set, so the dialog shows and marks bit 1. Count 7 gives position 2, bit 1 is
                // still set, so the action runs instead.
                val position = searchCount % interval
                val shownPositions = FeedbackHelper.shownPositions
                if (position == 1) {
                    shownPositions.clear()
                }
                var canShow = true
                for (i in 0 until interval) {
                    if (shownPositions.get(i)) {
                        canShow = false
                        break
                    }
                }
                if (canShow) {
                    shownPositions.set(position)
                    PrefsUtils.putIntPref(position, "feedback_position")
                    questionResult?.let { SearchFeedbackDialog(this, it.getQImgUrlText(), it.getOcrText()).show() }
                    // Returns without running the action, so the user stays on this screen.
                    return
                }
            }
        }
        action.invoke()
    }

    private fun showTranslationEntry() {
        // The show event is logged only when the entry first becomes visible; the click handler is
        // set again on each call.
        if (tvTranslate.visibility == View.GONE) {
            AnswerAnalytics.logEvent("result_translate_show")
            tvTranslate.visibility = View.VISIBLE
        }
        tvTranslate.clicks {
            AnswerAnalytics.logEvent("result_translate")
            // Opens translation on the temp crop file written in initControls, with ivCrop as the
            // shared element in the transition.
            getFileStreamPath(tempCropFileName)?.let {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@ResultActivity, ivCrop, getString(R.string.transition_compat)).toBundle()
                TranslateNavigator.start(this@ResultActivity, Uri.fromFile(it), options)
            }
        }
    }

    override fun doBeforeOnCreate() {
        // Set before onCreate so that the window is fullscreen from its first frame.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onBackPressed() {
        // Looks for the current page's fragment by the tag "f" plus the item's hash code. A
        // QuestionWebFragment that handles back itself stops the exit and the feedback check.
        val curFragment = supportFragmentManager.findFragmentByTag("f" + resultData.getOrNull(viewPager.currentItem).hashCode()) as? QuestionWebFragment
        if (curFragment == null || !curFragment.onBackPressed()) {
            showSubjectFeedbackOrElse {
                backToTriggerAd()
            }
        }
    }

    init {
        // OK from the launched screen repeats the query; any other result closes this activity.
        activityLauncher = activityResultRegistry.register("ResultActivity", ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                queryResult()
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycling happens under the bitmap's lock, so the upload thread either finishes
        // compressing first or finds the bitmap recycled; the field is then cleared.
        bitmap?.takeIf { !it.isRecycled }?.also {
            synchronized(it) { it.recycle() }
            bitmap = null
        }
        tabTop.clearOnTabSelectedListeners()
    }

}
