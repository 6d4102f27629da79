/*
 * Shows a photo shared in through the launching intent, sends a downscaled copy for OCR
 * translation, then lets the user switch between the original image, where single words can be
 * tapped for a definition popup, and a rendered translation. initControls decodes the URI for
 * display, wires the word-tap, menu and scale listeners, then calls ocrTranslate. ocrTranslate
 * waits for the preview's layout if needed, decodes the image at the preview's scaled width, saves
 * it to a temp JPEG and subscribes to OcrService.translate. A successful result goes to
 * handleTranslateResult, which maps the server boxes into preview coordinates, fills the render
 * view and selects the TRANSLATED item. State is shared through fields: viewDegree, set from each
 * result, drives popup placement and logging, and isInZooming, set by the scale listener, decides
 * whether word taking is enabled.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics as AppAnalytics
import app.api.ApiFactory
import app.api.IntersearchApi
import app.guide.GuideState
import app.guide.HideViewLaterTask
import app.util.TextResult
import app.util.transformRect
import app.util.CommonUtils
import app.util.CommonUtils.extractSharedUri
import com.evlazo.common.NetworkUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.UriPathUtils
import com.evlazo.common.ViewVisibilityUtils
import com.evlazo.common.saveBitmap
import com.evlazo.common.scaleToWidth
import com.evlazo.common.setGone
import com.evlazo.common.ViewVisibilityUtils.setGoneAll
import com.evlazo.common.setOnClick
import com.evlazo.common.visible
import com.evlazo.common.ViewVisibilityUtils.setVisibleAll
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.view.DefinitionErrorHandler
import jawab.soal.matematika.view.DefinitionPopup
import jawab.soal.matematika.view.DefinitionResultHandler
import jawab.soal.matematika.view.OcrMenuSwitch
import jawab.soal.matematika.view.OcrWordTakeView
import jawab.soal.matematika.view.PhotoView
import jawab.soal.matematika.view.PopupLayoutChangeListener
import jawab.soal.matematika.view.TextLayoutDrawable
import me.jessyan.autosize.internal.CancelAdapt
import ocr.OcrService
import search.Country
import search.UserSession
import util.dpToPxFloat
import util.setRoundedOutline
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import java.io.File
import java.io.FileNotFoundException
import java.net.SocketException
import java.net.UnknownHostException
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

/**
 * 拍照预览，OCR
 */
class OcrActivity : BaseActivity(), PhotoView.OnScaleChangeListener, CancelAdapt {

    /**
     * While true, switching items also toggles ivPreview's visibility, and a server-rendered
     * base64 image is preferred over the local TextLayoutDrawable.
     */
    private val ONLINE_RENDER = true

    /**
     * Read again by ocrTranslate, which decodes the same image a second time at the preview's
     * measured width.
     */
    private lateinit var mUri: Uri
    lateinit var ivPreview: PhotoView
    private lateinit var ivRenderView: PhotoView
    private lateinit var previewContainer: ViewGroup
    private lateinit var ivBack: ImageView
    lateinit var ocrWordTake: OcrWordTakeView
    lateinit var ocrMenuSwitch: OcrMenuSwitch
    private lateinit var tvTapTip: TextView
    private lateinit var flErrorTip: FrameLayout
    private lateinit var tvErrorTip: TextView

    /**
     * Uses an app-named folder in the first external media directory and falls back to filesDir
     * when no media directory exists or the folder could not be created; being lazy, it is
     * resolved on the first temp-file save.
     */
    private val outputDirectory: File by lazy {
        val mediaDir = externalMediaDirs.firstOrNull()?.let {
            File(it, resources.getString(R.string.app_name)).apply { mkdirs() }
        }
        return@lazy if (mediaDir != null && mediaDir.exists()) mediaDir else filesDir
    }

    /**
     * Created on the first word tap and reused for every later tap.
     */
    private var touchWordView: DefinitionPopup? = null
    /**
     * Screen rectangle of previewContainer, measured on the first tap and then kept, so later
     * moves of the container do not update it.
     */
    private var touchBounds: Rect? = null
    /**
     * Rotation reported by the latest OCR result; stays 0 until a result arrives, so earlier taps
     * use the upright placement.
     */
    private var viewDegree = 0
    /**
     * True while either PhotoView's scale differs from 1 by more than 0.05, see onScaleChanged.
     */
    private var isInZooming = false

    override val layoutId: Int get() {
        return R.layout.activity_ocr_word
    }

    override fun findViews() {
        ivPreview = findViewById(R.id.ivPreview)
        previewContainer = findViewById(R.id.flPreviewContainer)
        ivBack = findViewById(R.id.ivBack)
        ocrWordTake = findViewById(R.id.ocrWordTake)
        ocrMenuSwitch = findViewById(R.id.ocrMenuSwitch)
        ivRenderView = findViewById(R.id.ivRenderView)
        tvTapTip = findViewById(R.id.tvTapTip)
        flErrorTip = findViewById(R.id.flErrorTip)
        tvErrorTip = findViewById(R.id.tvErrorTip)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        // Without a shared URI the rest of setup, including the OCR request, is skipped.
        mUri = intent.extractSharedUri() ?: return
        if (CommonUtils.photoSourceCode == 18) {
            AppAnalytics.logEvent("photo_input_share", "translation")
        }
        // First decode, for immediate display only; ocrTranslate replaces this bitmap with one
        // sized to the preview.
        val bmp = UriPathUtils.decodeRotatedBitmap(this, mUri, null, 720)
        if (bmp == null) {
            ToastUtils.showShortToast(R.string.hint_picture_decode_fail)
            finish()
            return
        }
        ivPreview.setImageBitmap(bmp)

        previewContainer.setRoundedOutline(dpToPxFloat(20))
        ivBack.setOnClick {
            supportFinishAfterTransition()
        }

        observeScaleChange()

        // Stretches the shared-element enter animation to 900 ms; the transition is assigned back
        // after its duration is changed.
        val enter = window.sharedElementEnterTransition
        enter.duration = 900L
        window.sharedElementEnterTransition = enter

        // A null word or box means the tap hit no word, so any open popup is closed.
        ocrWordTake.wordTakeChangedListener = callback@{ queryWord, box ->
            if (queryWord == null || box == null) {
                touchWordView?.dismiss()
                return@callback
            }

            touchWordView = touchWordView ?: DefinitionPopup(
                this@OcrActivity,
                from = "ocr_result"
            )
            // Replaces the dismiss listener on every tap, so only one listener is attached at a
            // time.
            touchWordView?.setOnDismissListener(
                OcrPopupDismissListener(
                    this@OcrActivity
                )
            )

            // Computed only on the first tap, after layout, so getLocationOnScreen gives real
            // coordinates.
            touchBounds = touchBounds ?: let {
                val location = IntArray(2)
                previewContainer.getLocationOnScreen(location)
                val right = location[0] + previewContainer.width
                val bottom = location[1] + previewContainer.height
                Rect(location[0], location[1], right, bottom)
            }

            val popup = touchWordView ?: return@callback
            // Cannot be null here because the assignment just above fills it when it was empty.
            val boundRect = touchBounds!!
            val degree = viewDegree
            AppAnalytics.logEvent("tapsearch_show", popup.from)
            popup.query = queryWord
            // Offline, the popup shows its no-network state but is still positioned and shown
            // below.
            if (!NetworkUtils.isNetworkConnected()) {
                popup.showNoNetworkState()
            } else {
                setGoneAll(popup.speakerButton, popup.loadingIcon, popup.definitionText)
                setVisibleAll(popup.titleView, popup.progressBar)
                popup.titleView.text = queryWord
                val userLanguage = UserSession.current().language
                // Fall back to Indonesian when the user has no language set
                val targetLanguage = if (userLanguage.isEmpty()) Country.INDONESIA.language else userLanguage
                // Asks for a translation from English into the chosen language; the Disposable is
                // kept in popup.pendingRequest, and the result is delivered on the main thread to
                // the two handlers.
                popup.pendingRequest = ApiFactory.create(IntersearchApi::class.java, "https:/api.example")
                    .searchSimple(queryWord, "en", targetLanguage, "COPY_TRANS")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DefinitionResultHandler(popup), DefinitionErrorHandler(popup))
            }
            // Upright text: the popup is placed by comparing the word with the middle of the
            // display. For example, with a 2000 px high display and a box centred at y 600,
            // isAbove is true and the popup's top is placed at box.bottom, under the word.
            if (degree == 0) {
                AppAnalytics.logEvent(
                    "tapsearch_show",
                    orientation = "vertical"
                )
                popup.isAbove = box.centerY() < Resources.getSystem().displayMetrics.heightPixels / 2
                popup.repositionArrow(box.centerX(), popup.isAbove)
                popup.showAtLocation(
                    previewContainer,
                    Gravity.START or Gravity.TOP,
                    0,
                    if (popup.isAbove) box.bottom else box.top - popup.height
                )
            } else {
                AppAnalytics.logEvent(
                    "tapsearch_show",
                    orientation = "horizontal"
                )
                // Rotated text: the space on each side is measured against
                // DefinitionPopup.fullWidth, because the popup content is turned by the text's
                // angle. Example: bounds 100..1500, box 700..760 and fullWidth 900 give 740 and
                // 600, and neither is enough.
                val aboveSize = boundRect.bottom - box.bottom
                val belowSize = box.top - boundRect.top
                val expectSize = DefinitionPopup.fullWidth
                if (aboveSize > expectSize) {
                    popup.isAbove = true
                } else if (belowSize > expectSize) {
                    popup.isAbove = false
                } else {
                    // Not enough room on either side: shift the anchor so the popup fits
                    if (aboveSize > belowSize) {
                        popup.isAbove = true
                        box.bottom -= expectSize - aboveSize
                    } else {
                        popup.isAbove = false
                        box.top += expectSize - belowSize
                    }
                }
                (popup.dismissView.layoutParams as RelativeLayout.LayoutParams).width =
                    DefinitionPopup.popupWidth

                // Turns the popup content back by the text angle so it reads in the same direction
                // as the rotated text.
                popup.dismissView.rotation = -degree.toFloat()
                popup.repositionArrow(box.centerX(), popup.isAbove)
                popup.showAtLocation(
                    previewContainer,
                    Gravity.START or Gravity.TOP,
                    0,
                    if (popup.isAbove) box.bottom else box.top - popup.height
                )

                // A new listener is added each time the rotated popup is shown, and it receives
                // the box after the adjustment above.
                popup.dismissView
                    .addOnLayoutChangeListener(PopupLayoutChangeListener(popup, box))
            }
        }

        ocrMenuSwitch.onAction = object : OcrMenuSwitch.OnActionListener {

            override fun onBackClick() {
                finish()
            }

            override fun onTranslateClick() {
                ocrTranslate()
            }

            override fun onItemSelected(item: OcrMenuSwitch.Item) {
                // ORIGINAL shows the photo with tappable words, and any other item shows the
                // rendered translation.
                val showPreview = item == OcrMenuSwitch.Item.ORIGINAL
                val degree = viewDegree
                // Here only ±90 is logged as horizontal, while the tap handler treats any non-zero
                // degree as rotated.
                if (degree == -90 || degree == 90) {
                    AppAnalytics.logEvent(
                        "translate_ocr_result_switch",
                        orientation = "horizontal"
                    )
                } else {
                    AppAnalytics.logEvent(
                        "translate_ocr_result_switch",
                        orientation = "vertical"
                    )
                }

                // Copies the zoom and pan of the view about to be hidden onto the one being shown,
                // so switching keeps the same framing.
                syncImageMatrixState(showPreview)
                // Word taking works only on the original image while it is at about its base
                // scale.
                ocrWordTake.enableTakeWord = showPreview && isOutOfZoomingProgress()
                if (ONLINE_RENDER) {
                    ivPreview.isVisible = showPreview
                }
                ivRenderView.isVisible = !showPreview
                ocrWordTake.isVisible = showPreview

                if (showPreview && isOutOfZoomingProgress()) {
                    // The tap tip is shown only once
                    if (!GuideState.tapTipShown) {
                        GuideState.tapTipShown = true
                        tvTapTip.visible()
                        tvTapTip.postDelayed(HideViewLaterTask(tvTapTip), 2500L)
                    }
                } else {
                    tvTapTip.setGone()
                }
            }
        }

        // Translation starts as soon as the screen is set up; the menu's translate action calls
        // the same method to retry.
        ocrTranslate()
    }

    /**
     * Clears any earlier error, then either stops with the RETRY state when offline or sets
     * LOADING and starts the OCR request.
     */
    private fun ocrTranslate() {
        flErrorTip.setGone()
        val netOnline = NetworkUtils.isNetworkConnected()
        if (!netOnline) {
            AppAnalytics.logEvent("translate_ocr_result_retry")
            ocrMenuSwitch.setState(OcrMenuSwitch.State.RETRY)
            showError(R.string.network_not_connected)
            return
        }
        ocrMenuSwitch.setState(OcrMenuSwitch.State.LOADING)
        // The bitmap is sized from the preview's scaled width, so this waits for the first layout,
        // removes the listener so it runs only once, and then repeats the direct path below.
        if (!ivPreview.isLaidOut || ivPreview.isLayoutRequested) {
            ivPreview.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v?.removeOnLayoutChangeListener(this)
                    // If decoding or scaling gives null, nothing further happens and the menu
                    // keeps its LOADING state.
                    val smallBmp = UriPathUtils.decodeRotatedBitmap(
                        this@OcrActivity,
                        mUri,
                        null,
                        PhotoViewUtils.getScaledWidth(ivPreview).toInt()
                    )
                        .let { scaleToWidth(it, PhotoViewUtils.getScaledWidth(ivPreview).toInt()) } ?: return
                    // Sizing the view to the bitmap ties the preview's pixel space to the uploaded
                    // image, which handleTranslateResult relies on when it maps boxes.
                    ViewVisibilityUtils.setSize(ivPreview, smallBmp.width, smallBmp.height)
                    ivPreview.setImageBitmap(smallBmp)
                    // The same temp path is overwritten by every call.
                    val tmpFile = saveBitmap(
                        smallBmp, outputDirectory.path + "/app-ocr-temp.jpg"
                    )
                    // Disposed on ON_DESTROY so that no callback touches views of a destroyed
                    // activity.
                    OcrService.translate(tmpFile)
                        .`as`(
                            AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this@OcrActivity, Lifecycle.Event.ON_DESTROY)
                            )
                        )
                        .subscribe({
                            // A response without recognised text lines counts as a failure and
                            // offers a retake rather than a retry.
                            if (it.textLines.isNullOrEmpty()) {
                                showError(R.string.hint_picture_translate_fail)
                                ocrMenuSwitch.setState(OcrMenuSwitch.State.RETAKE)
                                AppAnalytics.logEvent("translate_ocr_result_retake")
                                return@subscribe
                            }
                            AppAnalytics.logEvent("translate_ocr_result", it.resultId)
                            ocrMenuSwitch.setState(OcrMenuSwitch.State.SWITCH)
                            ivPreview.setImageBitmap(smallBmp)
                            ivPreview.rotation = -(it.rotation ?: 0f)
                            handleTranslateResult(it)
                            // Calls the listener defined in initControls directly, so the view
                            // switches to the translation with the same visibility and matrix
                            // syncing as a user selection.
                            ocrMenuSwitch.onAction?.onItemSelected(OcrMenuSwitch.Item.TRANSLATED)
                        }, {
                            AppAnalytics.logEvent(
                                "translate_ocr_result_retake",
                                it.message
                            )
                            it.printStackTrace()
                            // A FileNotFoundException means the image is gone, so RETAKE;
                            // SocketException or UnknownHostException leads to RETRY; any other
                            // error leads to RETAKE.
                            when (it) {
                                is FileNotFoundException -> {
                                    showError(R.string.hint_picture_not_found)
                                    ocrMenuSwitch.setState(OcrMenuSwitch.State.RETAKE)
                                }
                                else -> {
                                    val isSocketError = it is SocketException
                                            || it is UnknownHostException
                                    if (isSocketError) {
                                        showError(R.string.network_not_connected)
                                        ocrMenuSwitch.setState(OcrMenuSwitch.State.RETRY)
                                    } else {
                                        showError(R.string.hint_picture_translate_fail)
                                        ocrMenuSwitch.setState(OcrMenuSwitch.State.RETAKE)
                                    }
                                }
                            }
                        })
                }
            })
            return
        }
        // Direct path for a preview that is already laid out; it behaves the same as the deferred
        // branch above.
        val smallBmp = UriPathUtils.decodeRotatedBitmap(
            this,
            mUri,
            null,
            PhotoViewUtils.getScaledWidth(ivPreview).toInt()
        )
            .let { scaleToWidth(it, PhotoViewUtils.getScaledWidth(ivPreview).toInt()) } ?: return
        ViewVisibilityUtils.setSize(ivPreview, smallBmp.width, smallBmp.height)
        ivPreview.setImageBitmap(smallBmp)
        val tmpFile = saveBitmap(
            smallBmp, outputDirectory.path + "/app-ocr-temp.jpg"
        )
        OcrService.translate(tmpFile)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe({
                if (it.textLines.isNullOrEmpty()) {
                    showError(R.string.hint_picture_translate_fail)
                    ocrMenuSwitch.setState(OcrMenuSwitch.State.RETAKE)
                    AppAnalytics.logEvent("translate_ocr_result_retake")
                    return@subscribe
                }
                AppAnalytics.logEvent("translate_ocr_result", it.resultId)
                ocrMenuSwitch.setState(OcrMenuSwitch.State.SWITCH)
                ivPreview.setImageBitmap(smallBmp)
                ivPreview.rotation = -(it.rotation ?: 0f)
                handleTranslateResult(it)
                ocrMenuSwitch.onAction?.onItemSelected(OcrMenuSwitch.Item.TRANSLATED)
            }, {
                AppAnalytics.logEvent(
                    "translate_ocr_result_retake",
                    it.message
                )
                it.printStackTrace()
                when (it) {
                    is FileNotFoundException -> {
                        showError(R.string.hint_picture_not_found)
                        ocrMenuSwitch.setState(OcrMenuSwitch.State.RETAKE)
                    }
                    else -> {
                        val isSocketError = it is SocketException
                                || it is UnknownHostException
                        if (isSocketError) {
                            showError(R.string.network_not_connected)
                            ocrMenuSwitch.setState(OcrMenuSwitch.State.RETRY)
                        } else {
                            showError(R.string.hint_picture_translate_fail)
                            ocrMenuSwitch.setState(OcrMenuSwitch.State.RETAKE)
                        }
                    }
                }
            })
    }

    /**
     * Sizes the word overlay and render view to the displayed image, converts every server box
     * into that space and fills the render view. It must run after ivPreview holds the small
     * bitmap, because it reads ivPreview's current image matrix.
     */
    fun handleTranslateResult(result: TextResult?) {
        flErrorTip.setGone()
        if (result == null) return
        // getValues fills only the first nine entries of the array.
        val matrixValues = FloatArray(10)
        ivPreview.imageMatrix.getValues(matrixValues)
        val ivPreviewScale = matrixValues[Matrix.MSCALE_X]
        // Displayed size is intrinsic size times the matrix's X scale. For example, 720×960 at 0.5
        // gives 360×480.
        val previewWidth = (ivPreview.drawable.intrinsicWidth * ivPreviewScale).toInt()
        val previewHeight = (ivPreview.drawable.intrinsicHeight * ivPreviewScale).toInt()
        ViewVisibilityUtils.setSize(ocrWordTake, previewWidth, previewHeight)
        ViewVisibilityUtils.setSize(ivRenderView, previewWidth, previewHeight)
        ivRenderView.transitionName =
            resources.getString(R.string.share_view_bitmap)
        // Without a server image size, the views stay resized but no boxes are mapped and the
        // render view is not updated.
        val serverImgSize = result.imageSize ?: return
        // Picks the server side that matches the preview's orientation. For example, a 360×480
        // preview with server size [1080, 1440] takes 1080, so scale is 360/1080 ≈ 0.333.
        val wrapSize = if (previewWidth > previewHeight) {
            max(serverImgSize[0], serverImgSize[1])
        } else {
            min(serverImgSize[0], serverImgSize[1])
        }
        val scale = ((previewWidth * 1.0) / (wrapSize * 1.0)).toFloat()

        val degree = result.degree
        viewDegree = degree
        // For ±90 the pivot is the centre of the square on the shorter side. For example, 360×480
        // gives (180, 180). Other angles pivot on the origin.
        val rotatePivotPoint = if (degree == 90 || degree == -90) {
            AppAnalytics.logEvent("translate_ocr_result", orientation = "horizontal")
            val half = min(previewWidth, previewHeight) / 2f
            PointF(half, half)
        } else {
            AppAnalytics.logEvent("translate_ocr_result", orientation = "vertical")
            PointF(0f, 0f)
        }

        // Only +90 gets an offset, the difference between the two sides, which is 120 for 360×480.
        val tx = if (degree == 90) {
            (abs(previewHeight - previewWidth)).toFloat()
        } else 0f

        // Map server-side boxes into the preview's coordinate space
        result.lines?.forEach {
            // Each line box and word box is passed the same pivot, the negated angle, the offset
            // and the scale, so the overlay's boxes share one coordinate space.
            it.transformedBox = it.box.transformRect(
                rotatePivotPoint,
                -degree.toFloat(),
                tx,
                scale
            )
            it.words?.forEach { word ->
                word.transformedBox = word.box.transformRect(
                    rotatePivotPoint,
                    -degree.toFloat(),
                    tx,
                    scale
                )
            }
        }

        // An absent line list clears the overlay with an empty list.
        ocrWordTake.setLines(result.lines ?: emptyList())

        // A non-blank base64 image is decoded and shown turned by the server rotation; otherwise
        // the text lines are mapped and drawn locally by TextLayoutDrawable.
        val hasBase64 = !result.base64.isNullOrBlank()
        if (ONLINE_RENDER && hasBase64) {
            val decode = Base64.decode(result.base64, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            ivRenderView.setImageBitmap(bitmap)
            ivRenderView.rotation = -(result.rotation ?: 0f)

        } else {
            result.textLines?.forEach {
                it.transformedBox = it.box.transformRect(
                    rotatePivotPoint,
                    -degree.toFloat(),
                    tx,
                    scale
                )
            }

            ivRenderView.setImageDrawable(
                TextLayoutDrawable(result)
            )
        }

        // Keeps the menu icon and label turned by the text angle as well.
        changeTextOrientationByDegree(degree)
    }

    private fun changeTextOrientationByDegree(degree: Int) {
        val rotate = -degree.toFloat()
        ocrMenuSwitch.icon.rotation = rotate
        ocrMenuSwitch.label.rotation = rotate
    }

    private fun isOutOfZoomingProgress(): Boolean {
        return !isInZooming
    }

    private fun observeScaleChange() {
        ivPreview.setOnScaleChangeListener(this)
        ivRenderView.setOnScaleChangeListener(this)
    }

    /**
     * A scale within 0.05 of 1 counts as not zoomed. For example, 1.04 keeps word taking on and
     * 1.2 turns it off. Only ivPreview changes enableTakeWord here; a change on ivRenderView only
     * updates isInZooming, which is read at the next item switch.
     */
    override fun onScaleChanged(view: PhotoView, scale: Float) {
        val value = (scale - 1f).absoluteValue
        isInZooming = value > 0.05f
        if (view.id == R.id.ivPreview) {
            ocrWordTake.enableTakeWord = !isInZooming
        }
    }

    private fun syncImageMatrixState(showPreview: Boolean) {
        if (showPreview) {
            ivPreview.applyMatrix(ivRenderView.getStateMatrix())
        } else {
            ivRenderView.applyMatrix(ivPreview.getStateMatrix())
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    fun showError(message: Int) {
        flErrorTip.visible()
        tvErrorTip.setText(getString(message))
    }

    /**
     * Logs the back event before the default back handling.
     */
    override fun onBackPressed() {
        AppAnalytics.logEvent("edit_back")
        super.onBackPressed()
    }

}
