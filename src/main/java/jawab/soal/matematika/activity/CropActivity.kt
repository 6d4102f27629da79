/*
 * Shows a picture in a crop view so the user can frame part of it, turn it in 90-degree steps and
 * send the cropped bitmap on. initControls reads the shared Uri and the ROTATION_KEY extra, then
 * hands loading to PreviewLoader once the preview has been measured. The crop button and a double
 * tap both lead to crop(), which turns the result back by currentScreenDegree and passes it to
 * ResultActivity, or opens VipIntroActivity when the result-block purchase scenario applies. mUri,
 * ivPreview and the two degree fields are internal so PreviewLoader can read them, and
 * CropRotationSetter is given this activity. For the demo image, a looping ball animation runs
 * until the first drag or onDestroy cancels it.
 */
package jawab.soal.matematika.activity

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.ImageView.ScaleType.CENTER_CROP
import android.widget.ImageView.ScaleType.CENTER_INSIDE
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener

import com.evlazo.cropper.CropImageView
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.setOnClick as setClickListener
import com.evlazo.common.setGone

import analytics.AnswerAnalytics
import app.bitmap.BitmapBinder
import app.subscription.PurchaseScenario
import app.ad.AdPlacement
import ads.AdLoader
import util.dpToPxFloat
import util.inflateStub
import util.setRoundedOutline
import app.util.CommonUtils
import timing.LoadTimer
import gesture.DoubleTapListener

import jawab.soal.matematika.R
import jawab.soal.matematika.utils.OrientationEventHandler

class CropActivity : BaseActivity() {
    /**
     * True only when the shared Uri equals the demo Uri; it chooses the analytics event names and
     * whether the ball guide is shown.
     */
    private var fromDemo: Boolean = false

    internal lateinit var mUri: Uri
    internal lateinit var ivPreview: CropImageView
    private lateinit var cropButton: Button
    private lateinit var ivBack: ImageView
    private lateinit var ivRotate: ImageView
    private lateinit var tvCropTip: TextView
    /**
     * Taken from the ROTATION_KEY extra, 0 when absent; PreviewLoader uses it to pick the overlay
     * aspect and showCropTip uses it to turn the tip text.
     */
    internal var imageRotationDegree: Int = 0
    /**
     * Starts equal to imageRotationDegree; crop() rotates the output by its negative.
     */
    internal var currentScreenDegree: Int = 0
    private var guideAnimator: AnimatorSet? = null
    private var ballLayout: View? = null
    private lateinit var ballView: ViewStub

    /**
     * Lazy, so it is built when initControls registers it as a lifecycle observer, after the views
     * exist.
     */
    private val mOrientationListenerHandler by lazy {
        OrientationEventHandler(CropRotationSetter(this))
    }

    // The result of the VIP screen is not used
    private val activityLauncher: ActivityResultLauncher<Intent> =
        activityResultRegistry.register("CropActivity", ActivityResultContracts.StartActivityForResult()) {
        }

    /**
     * Handle crop
     */
    private fun crop() {
        // The timer starts when the crop is requested, before the image is checked.
        LoadTimer.startTime = System.currentTimeMillis()
        // A missing cropped image shows a toast and closes the screen instead of going on.
        if (ivPreview.getCroppedImage() == null) {
            ToastUtils.showShortToast(R.string.warning_invalid_image)
            finish()
            return
        }
        // Turn the crop back against the current screen rotation
        val aimDegree = -currentScreenDegree.toFloat()

        val image: Bitmap = ivPreview.getCroppedImage()
        // With currentScreenDegree 90, aimDegree is -90 and the bitmap is turned a quarter turn
        // counter-clockwise, which swaps its width and height; at 0 the crop is passed on
        // unchanged.
        val croppedImage = if (aimDegree != 0f) {
            val matrix = Matrix()
            matrix.reset()
            matrix.setRotate(aimDegree)
            Bitmap.createBitmap(
                image,
                0,
                0,
                image.width,
                image.height,
                matrix,
                true
            )
        } else {
            image
        }

        val bundle = Bundle().apply {
            putBinder("BITMAP_KEY", BitmapBinder(croppedImage))
        }

        // On the VIP path this activity stays open and the cropped bitmap is not passed on;
        // otherwise ResultActivity gets it inside a bundle and this screen finishes.
        if (PurchaseScenario.RESULT_BLOCK.shouldShow() && activityLauncher != null
        ) {
            val intent =
                Intent(this@CropActivity, VipIntroActivity::class.java).apply {
                    putExtra("scenario", PurchaseScenario.RESULT_BLOCK)
                }
            activityLauncher.launch(intent)
        } else {
            val intent = Intent(this, ResultActivity::class.java)
            intent.putExtra("PHOTO_KEY", bundle)
            intent.putExtra("FROM_DEMO_KEY", fromDemo)

            startActivity(intent)
            overridePendingTransition(R.anim.activity_in_0dp_to_100p, android.R.anim.fade_out)
            finish()
        }
    }

    /**
     * Rotate image to the appropriate degree
     */
    private fun rotate(degree: Int) {
        AnswerAnalytics.logEvent("edit_rotatepicture")

        // The remainder shows whether the picture ends upright or sideways: 0 + 90 gives 90 and
        // CENTER_INSIDE, while 90 + 90 gives 0 and CENTER_CROP. The scale type is set before the
        // rotation is applied.
        var aimDegree = (ivPreview.rotatedDegree + degree) % 180

        if (aimDegree == 0) {
            ivPreview.scaleType = CENTER_CROP
        } else {
            ivPreview.scaleType = CENTER_INSIDE
        }

        ivPreview.rotateImage(degree)
    }

    /**
     * 展示裁切提示
     */
    private fun showCropGuide() {
        // The ball guide is shown only for the demo image.
        if (!fromDemo) {
            return
        }

        tvCropTip.setText(R.string.crop_tip_rotated)
        // Ball and shadow can be found only after the stub has been inflated.
        ballLayout = inflateStub(ballView)
        val ball = findViewById<View>(R.id.ball)
        val shadow = findViewById<View>(R.id.shadow)
        // The ball drops 76dp while fading out over 2 seconds and repeats without end, so it must
        // be cancelled on a drag or in onDestroy.
        val ballAnim =
            ObjectAnimator.ofPropertyValuesHolder(ball, PropertyValuesHolder.ofFloat("translationY", 0f, dpToPxFloat(76)),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
        ballAnim.repeatCount = ValueAnimator.INFINITE
        ballAnim.duration = 2000

        // The shadow's progress runs from 100 to 0 and its alpha fades, in step with the ball.
        val shadowAnim = ObjectAnimator.ofPropertyValuesHolder(shadow,
            PropertyValuesHolder.ofInt("progress", 100, 0), PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
        shadowAnim.repeatCount = ValueAnimator.INFINITE
        shadowAnim.duration = 2000
        val animatorSet = AnimatorSet()
        animatorSet.play(ballAnim).with(shadowAnim)
        // The set is kept so the first drag on the crop overlay, or leaving, can cancel both.
        guideAnimator = animatorSet
        animatorSet.start()
    }


    /**
     * 展示裁切提示
     */
    private fun showCropTip() {
        // Rotation 0 against degree 90 gives 0 ≠ 90, so the tip is turned and re-anchored. Degree
        // 180 gives 180 % 180 = 0, which matches, so nothing changes. Degree 270 gives 90 ≠ 0, so
        // the tip is turned to 270.
        if (tvCropTip.rotation != imageRotationDegree.toFloat() % 180) {
            tvCropTip.rotation = imageRotationDegree.toFloat()
            val layoutParams = tvCropTip.layoutParams
            val parent = if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams
            } else {
                null
            }
            // Centres the tip over the preview between image_area_start and image_area_end,
            // clearing the old top-to-bottom link and its margin.
            parent?.apply {
                topToTop = R.id.iv_preview
                bottomToBottom = R.id.iv_preview
                startToStart = R.id.image_area_start
                endToEnd = R.id.image_area_end
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                topMargin = 0
            }
            tvCropTip.layoutParams = parent
        }

        // A missing preference counts as 0, so the first tip shown is 1. The saved value is index
        // % 3, so stored 0, 1 and 2 lead to tips 1, 2 and 3.
        val index =
            (PrefsUtils.getPrefs("crop_guide_index")?.getInt("crop_guide_index", 0) ?: 0) + 1

        // Cycle through the tips 1..3
        PrefsUtils.putIntPref(index % 3, "crop_guide_index")

        // The string is looked up by name at runtime, crop_tips_1 to crop_tips_3.
        tvCropTip.setText(resources.getIdentifier("crop_tips_$index", "string",
            applicationInfo.packageName))

    }

    /**
     * A double tap on the image crops straight away. This runs after showCropGuide, so the
     * crop_tips text set through showCropTip replaces the demo text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showGuideTip() {
        ivPreview.setImageDoubleTapListener(object : DoubleTapListener {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                AnswerAnalytics.logEvent("edit_doubleclick")
                crop()
                return true
            }
        })
        showCropTip()
        ivPreview.getCropOverlayView().setOnTouchListener(object : View.OnTouchListener {
            var touchDown = false
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDown = true

                    }
                    // Only the first move after a press hides the tip and ball and stops the ball
                    // and shadow animations. Resetting touchDown limits this to once per press.
                    MotionEvent.ACTION_MOVE -> {
                        if (touchDown) {
                            guideAnimator?.cancel()
                            tvCropTip.setGone()
                            ballLayout?.setGone()
                            touchDown = false
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        AnswerAnalytics.logEvent("guide_edit_moveframe")
                    }
                }
                // Returning false leaves the event to the overlay, so the crop frame still moves.
                return false
            }
        })
    }

    override val layoutId = R.layout.activity_crop

    override fun findViews() {
        ivPreview = findViewById(R.id.iv_preview)
        cropButton = findViewById(R.id.cur_photo)
        ivBack = findViewById(R.id.imv_more)
        ivRotate = findViewById(R.id.iv_rotate)
        tvCropTip = findViewById(R.id.tv_crop_tip)
        ballView = findViewById(R.id.stub_ball)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        // Without a shared Uri the method returns at once, so no image is loaded and no click
        // listeners are set.
        mUri = with(CommonUtils) { intent.extractSharedUri() } ?: return
        if (CommonUtils.photoSourceCode == 18) {
            AnswerAnalytics.logEvent("photo_input_share", "question")
        }
        AdLoader.preload(this, AdPlacement.QUERY_RESULT)

        // The demo check is plain equality against the demo Uri.
        fromDemo = mUri == CropNavigator.getDemoUri()
        imageRotationDegree = intent.getIntExtra("ROTATION_KEY", 0)
        currentScreenDegree = imageRotationDegree

        ivPreview.setRoundedOutline(dpToPxFloat(20))

        // Load the image once the preview has been measured
        OneShotPreDrawListener.add(ivPreview, PreviewLoader(ivPreview, this))

        showCropGuide()

        cropButton.setClickListener {
            if (fromDemo) {
                AnswerAnalytics.logEvent("guide_edit_search")
            } else {
                AnswerAnalytics.logEvent("edit_confirm")
            }
            crop()
        }

        ivBack.setClickListener {
            onBackPressed()
        }

        ivRotate.setClickListener {
            rotate(90)
        }
        showGuideTip()
        // The orientation observer is registered last, after every view and listener is set up.
        lifecycle.addObserver(mOrientationListenerHandler)
    }

    override fun onBackPressed() {
        if (fromDemo) {
            AnswerAnalytics.logEvent("guide_edit_back")
        } else {
            AnswerAnalytics.logEvent("edit_back")
        }
        // The exit transition is set after finish so it applies to this closing screen.
        finish()
        overridePendingTransition(R.anim.activity_keep, R.anim.animate_slide_down_exit);
    }

    /**
     * The looping animators are cancelled and the preview bitmap recycled before super.onDestroy.
     */
    override fun onDestroy() {
        guideAnimator?.cancel()
        ivPreview.bitmap?.recycle()
        super.onDestroy()
    }
}
