/*
 * Shows one search result in a WebView, with a lock card when the question is locked and helpful
 * or not-helpful feedback when it is not. A locked question can be unlocked through a rewarded
 * video or an invite. initControls finds the views and builds a QuestionWebController whose
 * callbacks handle page load, image taps, height changes and unlock requests, then loadQuestion
 * gives it the question and loads the bundled page. An ad is loaded only after both onResume and
 * the first page-loaded callback have run, as tracked in nativeAdLoadState. A rewarded video leads
 * to giveReward, which claims the reward and sets unlockLiveData; the observer in initControls
 * then tells the page to unlock and restores the feedback row. Feedback is uploaded in
 * onDestroyView unless a matching QuestionId event arrives first.
 */
package jawab.soal.matematika.fragment

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import adload.NativeAdLoadState
import analytics.AnswerAnalytics
import app.api.ApiFactory
import com.google.gson.JsonObject
import app.ad.AdPlacement
import ads.AdCallbacks
import ads.AdLoader
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeAdView
import app.ad.RewardedAdGroup
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.NetworkUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.ViewVisibilityUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youdao.jssdk.model.ImageInfo
import question.QuestionId
import app.question.QuestionHelpful
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.AnsweredImageActivity
import jawab.soal.matematika.adapter.AnsweredImagePreviewAdapter
import jawab.soal.matematika.adapter.QuestionResultAdapter
import jawab.soal.matematika.db.AppDatabase
import jawab.soal.matematika.dialog.ResultFeedbackDialog
import jawab.soal.matematika.model.viewmodel.AdLoadViewModel
import jawab.soal.matematika.model.viewmodel.MultiQuestionViewModel
import jawab.soal.matematika.model.viewmodel.QuestionViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import question.Question as QuestionInfo
import question.QuestionWebController
import app.remoteconfig.RemoteConfigHolder
import school.DefaultSchoolNames
import search.Country
import search.Question
import search.ResultItem
import timing.LoadTimer
import util.dpToPx
import util.isSameDay

/**
 * Runs either on its own or as a child of another fragment; a non-null parentFragment switches
 * analytics labels, scroll reporting and ad timing to the child path.
 */
class QuestionBasicFragment : BaseAdFragment() {

    fun getOnLoaded() = onLoaded

    fun setOnLoaded(it: QuestionResultAdapter.OnResultLoadedListener?) {
        onLoaded = it
    }

    /**
     * Set when the user picks helpful or not helpful; onDestroyView uploads only while it is true,
     * and a QuestionId event for this question clears it.
     */
    private var needUpload = false
    var mYdkWebProxy: QuestionWebController? = null
    private var onLoaded: QuestionResultAdapter.OnResultLoadedListener? = null

    lateinit var llHelpful: LinearLayout

    lateinit var referencedGroup: Group
    private var atBannerView: ATBannerView? = null
    /**
     * Sent as the feedback type in the upload; stays NONE until a helpful or not-helpful
     * selection.
     */
    private var feedbackType = "NONE"
    private lateinit var fakePlaceView: View
    var isFromBookmark = false
    /**
     * Placement follows the result position: indexes 0, 1 and 2 map to the three query-result
     * placements, and any other index reuses the first. This includes the 0 fallback for
     * unparsable text.
     */
    override val adSpace get() = when (getIndexOfResult()) {
        0 -> AdPlacement.QUERY_RESULT
        1 -> AdPlacement.QUERY_RESULT2
        2 -> AdPlacement.QUERY_RESULT3
        else -> AdPlacement.QUERY_RESULT
    }

    // 反馈的内容
    internal var feedbackDetail = "NONE"
    /**
     * True between onResume and onPause; scroll events and scroll queries are ignored while it is
     * false, so only the visible page reports its bottom state.
     */
    private var isUserVisible = false

    // 广告奖励时间
    private var convertRewardDuration: String? = null

    /**
     * Must be set before initControls runs; without it, initControls returns right after finding
     * the views, and no controller, listeners or unlock observer are set up.
     */
    var question: Question? = null

    internal val viewModel by activityViewModels<MultiQuestionViewModel<ResultItem>>()
    private val unlockViewModel by activityViewModels<QuestionViewModel>()
    private val adViewModel by activityViewModels<AdLoadViewModel>()

    /**
     * Remote-configured value, passed both to the page as adRewardDuration and to the reward claim
     * in giveReward.
     */
    private val rewardDuration: Int by lazy {
        RemoteConfigHolder.getIntValue("ad_reward_unlimited_time")
    }

    private val adRewardConfig by lazy {
        AdLoader.getConfig(AdPlacement.QUERY_RESULT_REWARDED)
    }

    /**
     * Holds the resumed and pageLoaded flags. Each flag is set once, and the ad load goes ahead
     * only on the call that finds both set.
     */
    private val nativeAdLoadState = NativeAdLoadState()

    private lateinit var resultWebView: WebView
    private lateinit var remainDaysHint: TextView
    private lateinit var tvHelpful: TextView
    private lateinit var tvNoHelp: TextView
    private lateinit var tvName: TextView
    private lateinit var tvSchool: TextView
    private lateinit var tvIcon: TextView
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var lineHelpful: View
    override val layoutId: Int = R.layout.fragment_question_basic

    override fun initControls() {
        findViews()
        resultWebView.isDrawingCacheEnabled = true
        val q = question ?: return

        mYdkWebProxy = object : QuestionWebController(resultWebView) {
            override fun onPageLoaded() {
                // Only the first page-load callback triggers the ad check and the onLoaded
                // listener; later callbacks still run the timing log and the hint and card updates
                // below.
                if (!nativeAdLoadState.pageLoaded && isAdded) {
                    nativeAdLoadState.pageLoaded = true
                    loadNativeAdAtRightTime()
                    onLoaded?.onLoaded()
                }
                // LoadTimer.startTime is set in initControls only when a listener is present, so
                // elapsed time is logged only in that case.
                if (onLoaded != null) {
                    val timer =
                        (System.currentTimeMillis() - LoadTimer.startTime).toString()
                    Log.d("TimerLog", "渲染结果成功，耗时" + timer + "毫秒")
                }
                if (!isFromBookmark) {
                    // Checked on each page load, but shouldShowExpireDays returns true at most on
                    // the first check after the stored day changes.
                    if (shouldShowExpireDays()) {
                        context?.apply {
                            val day =
                                "0 " + getResources().getString(R.string.app_common_day)
                                    .lowercase()
                            remainDaysHint.text = getString(R.string.expire_days_hint, day)
                            ViewVisibilityUtils.setVisibleAll(remainDaysHint)
                        }
                    }
                    // Waits 700 ms before showing the feedback group. When the lock card applies,
                    // llHelpful is taken out of the Group so the Group's visibility no longer
                    // covers it; it stays hidden until the unlock observer adds it back.
                    resultWebView.postDelayed({
                        ViewVisibilityUtils.setVisibleAll(referencedGroup)
                        if (shouldShowLockCard(q)) {
                            referencedGroup.removeView(llHelpful)
                            ViewVisibilityUtils.setGoneAll(llHelpful)
                        }
                    }, 700)
                }
            }

            override fun onCardUnlocked() {
                // Question text holds the one-based position, so text "2" is logged as index 1.
                AnswerAnalytics.logEvent(
                    "result_block_click",
                    "invite",
                    rewardDays(),
                    questionIndex = (q.text.toString().toInt() - 1).toString()
                )
                if (NetworkUtils.isNetworkConnected()) {
                    InviteDialogFragment.create().show(childFragmentManager)
                } else {
                    ToastUtils.showShortToast(R.string.network_error)
                }
            }

            override fun onRewardDuration(rewardDuration: String) {
                AnswerAnalytics.logEvent(
                    "result_block_click",
                    "ad",
                    rewardDays(),
                    questionIndex = (q.text.toString().toInt() - 1).toString()
                )
                // Marks a reward load as in progress; the play-start callback and giveReward set
                // it back to false.
                adViewModel.rewardAdLoadLiveData.value = true
                // An empty duration from the page keeps any earlier value.
                if (rewardDuration.isNotEmpty()) {
                    convertRewardDuration = rewardDuration
                }
                requestRewardAd()
            }

            override fun onImageInfo(info: ImageInfo?) {
                // Only images found in the question's content, answer or analysis are kept; if
                // none match, no viewer is opened.
                val photos = generateHtmlPhotoList(info)

                if (photos.isEmpty()) {
                    return
                }

                val context = context
                val currentUrl = info?.current

                val intent = Intent(context, AnsweredImageActivity::class.java)
                intent.putExtra("url", currentUrl)
                intent.putParcelableArrayListExtra("key_photos", photos)
                context?.startActivity(intent)
                // Turns off the transition animation when the fragment's context is an Activity.
                if (context is Activity) {
                    context.overridePendingTransition(0, 0)
                }
            }

            override fun onWebViewHeight(heightDp: Float) {
                if (heightDp == -1f) {
                    return
                }
                if (shouldNotAdjustWebViewHeight(heightDp)) {
                    return
                }
                // The page reports heights in dp, and they are converted with the display density;
                // for example, 300 dp at density 2.75 becomes 825 px.
                with(resultWebView) {
                    val webViewLayoutParams = layoutParams
                    webViewLayoutParams.height =
                        (heightDp * resources.displayMetrics.density).toInt()
                    layoutParams = webViewLayoutParams
                }
            }
        }

        // The start time is recorded before loadQuestion so that onPageLoaded can log how long
        // rendering took.
        if (onLoaded != null) {
            LoadTimer.startTime = System.currentTimeMillis()
        }
        // Relies on mYdkWebProxy being assigned above; loadQuestion returns early without it.
        loadQuestion()
        // Registered here and unregistered in onDestroyView; registration happens only when a
        // question is present.
        EventBus.getDefault().register(this)
        if (!isFromBookmark) {
            tvHelpful.setOnClickListener {
                // Tapping toggles the state: selecting stores type 1, tapping again stores 0, and
                // setHelpfulType updates both buttons.
                val selected = !tvHelpful.isSelected
                updateHelpfulType(q.questionId, if (selected) 1 else 0)
                if (selected) {
                    logResult("result_helpful")
                    needUpload = true
                    feedbackType = "HELPFUL"
                } else {
                    logResult("result_helpful_cancel")
                }
            }

            tvNoHelp.setOnClickListener {
                val selected = !tvNoHelp.isSelected
                updateHelpfulType(q.questionId, if (selected) 2 else 0)
                if (selected) {
                    logResult("result_nohelp")
                    // needUpload and feedbackType are set only while the fragment is attached to
                    // an activity. The dialog is told whether this is a child page and gets the
                    // parent's question index, or an empty string otherwise.
                    activity?.apply {
                        needUpload = true
                        feedbackType = "NO_HELP"
                        val feedbackDialog = ResultFeedbackDialog(
                            this,
                            q.questionId,
                            q.note,
                            this@QuestionBasicFragment.parentFragment != null,
                            (this@QuestionBasicFragment.parentFragment as? SingleQuestionResultFragment)?.questionIndex ?: ""
                        )
                        // The detail chosen in the dialog is kept and sent with the upload in
                        // onDestroyView.
                        feedbackDialog.onDetailSelect = {
                            feedbackDetail = it
                        }
                        feedbackDialog.show()
                    }
                } else {
                    logResult("result_nohelp_cancel")
                }
            }

            tvName.text = q.username
            val country = Country.fromCode(q.country)
            val names: Array<out String> =
                if (country == Country.EMPTY) DefaultSchoolNames.names else country.schoolNames()
            // Picks a school name from the username hash masked with size - 1, so the same
            // username always gets the same name. For example, with 8 names and hash 13, 13 and 7
            // gives index 5. The mask keeps the index within 0..size-1 for any non-empty array.
            tvSchool.text = names[q.username.hashCode() and names.size - 1]
            // The avatar letter is the first character uppercased if it is an ASCII letter,
            // otherwise A; an empty username leaves the view's text unchanged.
            if (q.username.isNotEmpty()) {
                val char = q.username[0]
                if (char in 'a'..'z' || char in 'A'..'Z') {
                    tvIcon.text = char.uppercase()
                } else {
                    tvIcon.text = "A"
                }
            }
        }
        setScrollChangeListenerIfNeed()
        // unlockMask sets this after a successful reward claim. The page is then sent the
        // unlockQuestion message with code 1000 and data true, and the feedback row removed in
        // onPageLoaded is put back.
        unlockViewModel.unlockLiveData.observe(viewLifecycleOwner) { unlockSuccess ->
            if (unlockSuccess) {
                // Once flagged, shouldShowLockCard returns false, so onResume stops logging the
                // block view and loadNativeAd no longer picks the banner.
                q.flagged = true
                mYdkWebProxy?.let { proxy ->
                    val message = JsonObject()
                    message.addProperty("code", 1000)
                    message.addProperty("data", true)
                    proxy.jsBridge.bridge.send("unlockQuestion", message)
                }
                ViewVisibilityUtils.setVisibleAll(llHelpful)
                referencedGroup.addView(llHelpful)
            }
        }
    }

    private fun findViews() {
        // Each !! throws if root is null or an id is missing from the layout; these must run
        // before any other use of the lateinit fields.
        resultWebView = root?.findViewById<WebView>(R.id.resultWebView)!!
        remainDaysHint = root?.findViewById<TextView>(R.id.remainDaysHint)!!
        referencedGroup = root?.findViewById<Group>(R.id.referencedGroup)!!
        tvHelpful = root?.findViewById<TextView>(R.id.tvHelpful)!!
        tvNoHelp = root?.findViewById<TextView>(R.id.tvNoHelp)!!
        tvName = root?.findViewById<TextView>(R.id.tvName)!!
        tvSchool = root?.findViewById<TextView>(R.id.tvSchool)!!
        tvIcon = root?.findViewById<TextView>(R.id.tvIcon)!!
        llHelpful = root?.findViewById<LinearLayout>(R.id.llHelpful)!!
        fakePlaceView = root?.findViewById<View>(R.id.fakePlaceView)!!
        nestedScrollView = root?.findViewById<NestedScrollView>(R.id.nestedScrollLayout)!!
        lineHelpful = root?.findViewById<View>(R.id.lineHelpful)!!
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume counts toward the ad-load condition.
        if (!nativeAdLoadState.resumed) {
            nativeAdLoadState.resumed = true
            loadNativeAdAtRightTime()
        }
        val q = question ?: return
        // Logged on every resume while the lock card applies.
        if (shouldShowLockCard(q)) {
            AnswerAnalytics.logEvent(
                "result_block_show",
                value = rewardDays(),
                questionIndex = (q.text.toString().toInt() - 1).toString(),
            )
        }
        isUserVisible = true
    }

    private fun shouldShowLockCard(question: Question): Boolean {
        // A question is locked when it is marked and not yet flagged; flagging it, as the unlock
        // observer does, removes the lock.
        return question.marked && !question.flagged
    }

    override fun onPause() {
        super.onPause()
        isUserVisible = false
    }

    private fun generateHtmlPhotoList(photoListJson: ImageInfo?): ArrayList<AnsweredImagePreviewAdapter.PhotoInfo> {
        val photos = arrayListOf<AnsweredImagePreviewAdapter.PhotoInfo>()
        // Each URL is classified by the first text that contains it: content, then answer, then
        // analysis. Captions come from resources, with English fallbacks when there is no context.
        // URLs found in none of these are dropped, and the order follows the incoming list.
        photoListJson?.urls?.let {
            for (url in it) {
                val q = question
                val questionText = q?.content
                if (q != null && questionText != null && questionText.contains(url)) {
                    val caption =
                        context?.getString(R.string.js_bridge_image_type_problem) ?: "Problem"
                    photos.add(AnsweredImagePreviewAdapter.PhotoInfo(url, caption))
                    continue
                }
                val answerText = q?.answer
                if (q != null && answerText != null && answerText.contains(url)) {
                    val caption =
                        context?.getString(R.string.js_bridge_image_type_answer) ?: "Answer"
                    photos.add(AnsweredImagePreviewAdapter.PhotoInfo(url, caption))
                    continue
                }
                val explainText = q?.analysis
                if (q != null && explainText != null && explainText.contains(url)) {
                    val caption =
                        context?.getString(R.string.js_bridge_image_type_explanation)
                            ?: "Explanation"
                    photos.add(AnsweredImagePreviewAdapter.PhotoInfo(url, caption))
                    continue
                }
            }
        }
        return photos
    }

    @Subscribe
    fun feedback(event: QuestionId) {
        // A QuestionId event for this question clears needUpload, so onDestroyView skips the
        // upload.
        if (event.questionId == question?.questionId) {
            needUpload = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放JS桥接的广播接收器和回调
        mYdkWebProxy?.let { proxy ->
            val registry = proxy.jsBridge.bridge.dispatcher
            // Empties the bridge dispatcher's handler map and response-callback map before the
            // controller reference is dropped.
            registry.handlers.clear()
            registry.responseCallbacks.clear()
        }
        mYdkWebProxy = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both result and error handlers are empty; a missing id or note is sent as an empty
        // string, and the flag is reset so the upload runs once per view.
        if (needUpload) {
            val questionId = question?.questionId
            val body = question?.note
            ApiFactory.createUploadApi().submitQuestionFeedback(
                questionId ?: "", body ?: "", feedbackType, feedbackDetail, "", emptyArray()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
            needUpload = false
        }
        EventBus.getDefault().unregister(this)
    }

    private fun loadNativeAdAtRightTime() {
        // Without a parent, the load goes ahead only when both flags are set. As a child, it goes
        // ahead only for the page whose questionIndex is 1, and also only when both flags are set.
        // A non-numeric index throws in toInt, is caught, and skips the load; for example, a child
        // with index "2" never loads here.
        if (parentFragment != null || !nativeAdLoadState.resumed || !nativeAdLoadState.pageLoaded) {
            val parent = parentFragment ?: return
            try {
                val isFirstQuestion = (parent as? SingleQuestionResultFragment)?.questionIndex?.toInt() == 1
                if (!isFirstQuestion) {
                    return
                }

                if (!nativeAdLoadState.resumed || !nativeAdLoadState.pageLoaded) {
                    return
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        // Logs with the result index, then loads either the lock banner or the native ad.
        adViewModel.handleLogWithResult(getIndexOfResult())
        loadNativeAd()
    }

    private fun requestRewardAd() {
        val context = context ?: return
        AdLoader.loadAd(
            context,
            AdPlacement.QUERY_RESULT_REWARDED,
            object : AdCallbacks {
                // Becomes true only in onReward; onRewardedVideoAdClosed shows the reward dialog
                // only when it is set.
                var rewarded = false
                override fun onAdReady(ad: RewardedAdGroup?) {
                    if (ad == null) {
                        return
                    }
                    val activity = activity as? AppCompatActivity
                    // If the ad is not ready to show, the reward is granted without playing
                    // anything; a failed load below does the same.
                    if (ad.toponAd?.adReward?.isAdReady == true) {
                        ad.showAd(activity)
                    } else {
                        giveReward()
                    }
                }

                override fun onRewardedVideoAdLoaded() {
                }

                override fun onRewardedVideoAdFailed(error: AdError?) {
                    giveReward()
                }

                override fun onRewardedVideoAdPlayStart(entity: ATAdInfo?) {
                    // 在激励广告快要播放之前加载获取激励奖励的激励广告
                    AdLoader.preload(context, AdPlacement.QUERY_GET_REWARD)
                    // Clears the loading state once playback starts.
                    adViewModel.rewardAdLoadLiveData.value = false
                }

                override fun onRewardedVideoAdPlayEnd(entity: ATAdInfo?) {
                }

                override fun onRewardedVideoAdPlayFailed(error: AdError?, entity: ATAdInfo?) {
                }

                override fun onRewardedVideoAdClosed(entity: ATAdInfo?) {
                    if (!rewarded) {
                        return
                    }

                    // After a rewarded close, shows the reward dialog and hides the activity's
                    // container and the banner placeholder.
                    val rewardDialogFragment = RewardDialogFragment()
                    rewardDialogFragment.show(childFragmentManager)
                    ViewVisibilityUtils.setGoneAll(activity?.findViewById<FrameLayout>(R.id.container))
                    ViewVisibilityUtils.setGoneAll(fakePlaceView)
                }

                override fun onAdClicked(entity: ATNativeAdView?, atAdInfo: ATAdInfo?) {
                }

                override fun onAdImpressed(entity: ATNativeAdView?, atAdInfo: ATAdInfo?) {
                }

                override fun onAdVideoStart(entity: ATNativeAdView?) {
                }

                override fun onAdVideoEnd(entity: ATNativeAdView?) {
                }

                override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
                }

                override fun onReward(entity: ATAdInfo?) {
                    rewarded = true
                    giveReward()
                }

            }
        )
    }

    internal fun giveReward() {
        // The result is disposed on ON_DESTROY. A failed claim is retried up to three times, 3 s
        // apart; the mask is only unlocked when the result reports success, and a last error is
        // ignored.
        adViewModel.rewardAdLoadLiveData.value = false
        // Sends rewardDuration, "VIDEO" and 1 to the claim call.
        ApiFactory.createVipApi().claimInviteReward(
            rewardDuration, "VIDEO", 1
        ).toFlowable()
            .retryWhen { errors ->
                val retryCount = AtomicInteger()
                // Each subscription gets a fresh counter. When the predicate stops the error
                // stream, retryWhen completes without an item, and singleOrError then fails on the
                // empty stream; the error handler ignores that failure.
                errors.takeWhile(RetryLimitPredicate(retryCount)).flatMap(RetryDelayFunction)
            }
            .singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe({ result ->
                if (result.isSuccess()) {
                    unlockMask()
                }
            }, { error ->
                error.message
            })
    }

    private fun unlockMask() {
        // Setting a LiveData value needs the main thread, which giveReward ensures with observeOn
        // before calling this.
        unlockViewModel.unlockLiveData.value = true
    }

    private fun loadNativeAd() {
        // 题目需要解锁时，加载锁屏底部的横幅广告
        question?.let {
            // Locked questions get the mask-bottom banner instead of the native ad; the returned
            // view is cast and kept in atBannerView.
            if (shouldShowLockCard(it)) {
                val context = context ?: return
                atBannerView = AdLoader.loadAd(
                    context,
                    AdPlacement.BLOCK_MASK_BOTTOM,
                    object : AdCallbacks {
                        override fun onBannerLoaded() {
                        }

                        override fun onBannerFailed(error: AdError?) {
                        }

                        override fun onBannerClicked(entity: ATAdInfo?) {
                        }

                        override fun onBannerShow(entity: ATAdInfo?) {
                            // The placeholder below the mask becomes visible only once a banner is
                            // shown; onRewardedVideoAdClosed hides it again.
                            ViewVisibilityUtils.setVisibleAll(fakePlaceView)
                        }

                        override fun onBannerClose(entity: ATAdInfo?) {
                        }

                        override fun onBannerAutoRefreshed(entity: ATAdInfo?) {
                        }

                        override fun onBannerAutoRefreshFail(error: AdError?) {
                        }

                        override fun onAdReady(ad: RewardedAdGroup?) {
                        }

                        override fun onNativeAdLoaded() {
                        }

                        override fun onNativeAdLoadFail(error: AdError?) {
                        }

                        override fun onAdClicked(entity: ATNativeAdView?, atAdInfo: ATAdInfo?) {
                        }

                        override fun onAdImpressed(entity: ATNativeAdView?, atAdInfo: ATAdInfo?) {
                        }

                        override fun onAdVideoStart(entity: ATNativeAdView?) {
                        }

                        override fun onAdVideoEnd(entity: ATNativeAdView?) {
                        }

                        override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
                        }

                    }) as ATBannerView?
                return
            }
        }

        // Unlocked questions go through the base class's native ad loader; for the first result,
        // the callback also sets preloadAdLiveData.
        loadNativeAdInternal {
            if (getIndexOfResult() == 0) {
                adViewModel.preloadAdLiveData.value = true
            }
        }
    }

    private fun getIndexOfResult(): Int {
        // Question text holds a one-based position, so "3" gives 2. A null question becomes the
        // text "null", which fails to parse like any non-number and yields 0.
        return try {
            (question?.text.toString().toInt() - 1)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
    }

    private fun loadQuestion() {
        val q = question ?: return
        val proxy = mYdkWebProxy
        // No page is loaded without a question id or a controller.
        if (q.questionId.isEmpty() || proxy == null) {
            return
        }
        with(q) {
            // Bookmarked questions are never locked. For example, marked=true and flagged=false
            // gives isLocked true unless the question was opened from bookmarks; flagged alone
            // sets hasUnlimitedCard.
            proxy.question = QuestionInfo(
                id = questionId,
                content = content,
                answer = answer,
                analysis = analysis,
                knowledge = knowledge,
                username = username,
                isLocked = !isFromBookmark && marked && !flagged,
                hasUnlimitedCard = flagged,
                rewardAdEntry = adRewardConfig.canShow(),
                adRewardDuration = rewardDuration
            )
        }
        // Progress is reset before loading the bundled page, which receives the question id and
        // the display language as query parameters.
        proxy.progress = 0
        val qid = q.questionId
        val lang = DisplayLocaleUtils.getLanguageCode()
        val rawUrl = "file:///android_asset/questiondetail/question.html?qid=${qid}&lang=${lang}"
        try {
            // Load failures are swallowed, leaving the WebView as it was.
            proxy.webView.loadUrl(rawUrl)
        } catch (e: Exception) {
        }
    }

    private fun logResult(eventName: String) {
        // Child pages log as fullpage with the parent's question index; standalone pages log as
        // single with an empty index.
        if (parentFragment != null) {
            AnswerAnalytics.logEvent(
                eventName,
                "fullpage",
                questionIndex = (parentFragment as? SingleQuestionResultFragment)?.questionIndex
            )
        } else {
            AnswerAnalytics.logEvent(
                eventName,
                "single",
                questionIndex = ""
            )
        }
    }

    private fun rewardDays(): String {
        // Read from remote config on every call and logged as a string.
        return RemoteConfigHolder.getIntValue("invite_ucreward_n1").toString()
    }

    private fun updateHelpfulType(questionId: String, type: Int) {
        // Stores 0 for none, 1 for helpful and 2 for not helpful. The write is skipped when the
        // database instance is null, but the buttons still update.
        AppDatabase.INSTANCE?.helpfulDao()?.insert(QuestionHelpful(questionId, type))
        setHelpfulType(type)
    }

    private fun setHelpfulType(type: Int?) {
        // Choosing one option hides the other option and the divider; type 0 or null selects
        // neither and shows both buttons with the divider.
        tvHelpful.isSelected = type == 1
        tvNoHelp.isSelected = type == 2
        tvHelpful.visibility = if (type == 2) View.GONE else View.VISIBLE
        tvNoHelp.visibility = if (type == 1) View.GONE else View.VISIBLE
        lineHelpful.visibility =
            if (type == 2 || type == 1) View.GONE else View.VISIBLE
    }

    // 作为子页面时监听用户的滑动，把是否滚动到底部通知给viewModel
    private fun setScrollChangeListenerIfNeed() {
        // Only child pages get the extra bottom padding and scroll reporting.
        if (parentFragment != null) {
            val child = nestedScrollView.getChildAt(0)
            val extraHeightPx = resources.getDimensionPixelSize(R.dimen.q_result_hint)
            val normalPaddingPx =
                resources.getDimensionPixelSize(R.dimen.q_result_padding_sub)
            // The bottom padding is the normal sub-page padding plus the hint height.
            child.setPadding(0, 0, 0, normalPaddingPx + extraHeightPx)

            nestedScrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                    if (isUserVisible) {
                        // This is the maximum scroll offset. For example, 3000 px of content in a
                        // 1200 px view gives 1800, and with the 2 dp tolerance at density 3, any
                        // scrollY from 1794 to 1800 counts as bottom.
                        val referredHeight =
                            v.getChildAt(0).measuredHeight - v.measuredHeight
                        // 32：滚动到底部，33：未到底部
                        if (scrollY in referredHeight - 2.dpToPx()..referredHeight) {
                            viewModel.getScrollLiveData().value = MultiQuestionViewModel.SCROLL_BOTTOM
                        } else {
                            viewModel.getScrollLiveData().value = MultiQuestionViewModel.NO_SCROLL_BOTTOM
                        }
                    }
                })

            // Each query posts a ScrollRunnable with the heights and scroll position captured at
            // that moment; only the visible page responds.
            viewModel.queryCanScrollLiveData().observe(viewLifecycleOwner) {
                if (isUserVisible) {
                    nestedScrollView.post(
                        ScrollRunnable(
                            child.measuredHeight,
                            nestedScrollView.measuredHeight,
                            nestedScrollView.scrollY,
                            this
                        )
                    )
                }
            }
        }
    }

    // 新高度不大于当前高度且内容仍不超过滚动区域高度时，不调整WebView高度
    private fun shouldNotAdjustWebViewHeight(heightDp: Float): Boolean {
        // Returns true, meaning skip, when the scroll view has no content yet. Growth is always
        // applied, and a shrink is skipped only if the content would still fit. For example, with
        // params of 1000 px and a new height of 800 px, diff is -200. Content of 1500 px in a 1400
        // px view gives 1300 ≤ 1400, so the change is skipped; content of 2000 px gives 1800 >
        // 1400, so it is applied.
        val content = nestedScrollView.getChildAt(0) ?: return true
        val paramsHeight = resultWebView.layoutParams.height
        val heightPx = (heightDp * resultWebView.resources.displayMetrics.density).toInt()
        val diff = heightPx - paramsHeight
        return if (diff > 0) {
            false
        } else {
            (content.measuredHeight + diff) <= nestedScrollView.measuredHeight
        }
    }

    private fun shouldShowExpireDays(): Boolean {
        val q = question

        if (q == null) {
            return false
        }

        // 是否与上次搜题是同一天，同一天直接不显示
        val lastTime =
            PrefsUtils.getPrefs("last_search_question_time")?.getLong("last_search_question_time", 0L)
                ?: 0L
        // The stored time defaults to 0 when it is missing or the prefs are unavailable, so the
        // first check ever counts as a new day.
        val today = isSameDay(System.currentTimeMillis(), lastTime)
        if (!today) {
            // On a new day, the current time is saved first, so every later call on the same day
            // returns false.
            PrefsUtils.getPrefs("last_search_question_time")?.edit()
                ?.putLong(
                    "last_search_question_time",
                    System.currentTimeMillis()
                )?.apply()
            // On the first check of a day, the hint applies only to a question that is both marked
            // and flagged.
            return q.marked && q.flagged
        }
        return false
    }

    companion object
}
