/*
 * Wires the camera screen: findViews and initControls set up views, listeners and launchers, and
 * bindCamera attaches CameraX. Every picture, whether from the shutter, the album picker or the
 * thumbnail strip, ends in onPictureReady, which routes it by the mode switch's state. That state
 * is read at each use, so a picture follows the mode shown when it arrives. If the camera cannot
 * be bound or permission is refused, imageCapture stays null and the shutter uses StandInCamera
 * instead.
 */
package jawab.soal.matematika.activity

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import analytics.AnswerAnalytics
import app.guide.GuideRevealTask
import camera.CameraConfig
import camera.StandInCamera
import com.evlazo.common.PrefsUtils
import jawab.soal.matematika.R
import jawab.soal.matematika.dialog.BottomInviteFriendsDialog
import jawab.soal.matematika.dialog.RewardUnlimitedCardDialog
import jawab.soal.matematika.drawable.GridLineDrawable
import jawab.soal.matematika.fragment.ThumbnailPreviewFragment
import jawab.soal.matematika.utils.OrientationEventHandler
import jawab.soal.matematika.view.CameraFunctionHintView
import jawab.soal.matematika.view.CameraFunctionSwitch
import jawab.soal.matematika.view.GestureCameraView
import java.io.File

/**
 * The home screen: the live preview with tap and auto focus, flash, the rule-of-thirds grid, the
 * mode switch with its hint, the shutter, the recent-photo strip and the album. A picture taken or
 * picked is handed on by the current mode.
 */
class CameraActivity : BaseActivity(), ThumbnailPreviewFragment.ThumbnailClickListener {
    override val layoutId: Int = R.layout.activity_camera

    /**
     * Rotation handed on with shutter pictures; this class only reads it, and album and thumbnail
     * pictures pass 0 instead.
     */
    var degree = 0
    lateinit var ivFlash: ImageView
    lateinit var ivHelp: ImageView
    lateinit var ivSettings: ImageView
    lateinit var cameraButton: CameraFunctionSwitch
    lateinit var gridLineView: View
    lateinit var hintView: CameraFunctionHintView
    var helpPromptAnim: Animator? = null
    var isHelpIconRotation = false
    private lateinit var previewView: GestureCameraView
    /**
     * Null until bindCamera succeeds, and null again after a failed bind; takePicture and
     * toggleFlash read it at each call.
     */
    private var imageCapture: ImageCapture? = null
    private var guideView: View? = null

    val cameraButtonState: CameraFunctionSwitch.CameraFunctionState
        get() = cameraButton.state

    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) bindCamera() }

    /**
     * A null uri, as when the picker is left without a choice, hands nothing on.
     */
    private val albumLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { onPictureReady(it, 0) } }

    override fun findViews() {
        previewView = findViewById(R.id.camera_preview)
        ivFlash = findViewById(R.id.iv_flash)
        ivHelp = findViewById(R.id.iv_help)
        ivSettings = findViewById(R.id.iv_settings)
        cameraButton = findViewById(R.id.camera_function_switch)
        gridLineView = findViewById(R.id.grid_line_view)
        hintView = findViewById(R.id.camera_function_hint)
    }

    override fun initControls(b: Bundle?) {
        lifecycle.addObserver(OrientationEventHandler(CameraRotationHandler(this)))
        ivFlash.setOnClickListener { toggleFlash() }
        ivSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        ivHelp.setOnClickListener { startActivity(Intent(this, QuestionHelpActivity::class.java)) }
        findViewById<View>(R.id.iv_shutter).setOnClickListener { takePicture() }
        cameraButton.stateChangeListener = { state ->
            AnswerAnalytics.logEvent("homepage_function_switch", state.logName)
            hintView.setFunctionState(state)
        }
        // Both runnables are posted, so they run after the first layout, when the views have their
        // sizes.
        gridLineView.post(CameraAnimationRunnable(this, 0))
        previewView.post(CameraAnimationRunnable(this, 1))
        // The help icon swells to 1.2 times its size and back over 600 ms, once per creation.
        helpPromptAnim = ObjectAnimator.ofPropertyValuesHolder(
            ivHelp, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f)
        ).setDuration(600L).apply { start() }
        // Only on a fresh start: after a recreation the fragment manager brings the fragment back
        // by itself.
        if (b == null) {
            val fragment = ThumbnailPreviewFragment()
            // commitNow attaches the fragment before its permission request on the next line.
            supportFragmentManager.beginTransaction().replace(R.id.thumbnail_container, fragment).commitNow()
            fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 33)
        }
        if (PrefsUtils.getBooleanPref("first_camera", true)) {
            // Posted so the guide is revealed after layout; the callback keeps the revealed view
            // for hideGuideButton and showGuideButton.
            previewView.post(GuideRevealTask(findViewById(R.id.preview_tip_stub), { guideView = it }, findViewById<ViewStub>(R.id.try_example_stub)))
        }
        // An invite push (start_from 1) opens the camera on the received reward's sheet; otherwise
        // the invite sheet opens with the camera until its "don't show again" box is ticked.
        if (b == null && intent.getIntExtra("start_from", 0) == 1) RewardUnlimitedCardDialog(this).show()
        else if (b == null && !PrefsUtils.getBooleanPref("do_not_show_again", false)) BottomInviteFriendsDialog(this).showWithRefreshedInfo()
        // Binding waits for the permission; when a request is granted, cameraPermissionLauncher
        // does the binding.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            bindCamera()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /** Binds preview and capture to this screen; without a camera the shutter uses the stand-in. */
    private fun bindCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor, so the
        // views and imageCapture are only touched on the main thread.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            try {
                val provider = future.get()
                val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
                preview.setSurfaceProvider(previewView.previewView.surfaceProvider)
                val capture = ImageCapture.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
                // Unbinds whatever was bound before, so each call leaves only this preview and
                // capture bound.
                provider.unbindAll()
                previewView.bindCamera(provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture))
                // Stored only once binding has succeeded; any exception above leaves it null.
                imageCapture = capture
                CameraConfig.ratio = 16
            } catch (e: Exception) {
                imageCapture = null
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun toggleFlash() {
        // The icon's selected state is the flash setting; with no capture bound, only the icon
        // changes.
        ivFlash.isSelected = !ivFlash.isSelected
        imageCapture?.flashMode = if (ivFlash.isSelected) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun takePicture() {
        // While the switch animates, the mode is ANIMATING, which onPictureReady has no route for,
        // so the tap is ignored.
        if (cameraButtonState == CameraFunctionSwitch.CameraFunctionState.ANIMATING) return
        AnswerAnalytics.logEvent("homepage_snap_click", cameraButtonState.logName)
        // Translate mode writes its own cache file and the other modes share one; each shot
        // overwrites the earlier file of the same name.
        val name = if (cameraButtonState == CameraFunctionSwitch.CameraFunctionState.TRANSLATE) "answered-ocr-temp.jpg" else "answered-temp.jpg"
        val file = File(cacheDir, name)
        val capture = imageCapture
        if (capture == null) {
            StandInCamera.takePicture(file)
            onPictureReady(Uri.fromFile(file), degree)
            return
        }
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // The rotation is read when the image is saved, not when the shutter was pressed.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) = onPictureReady(Uri.fromFile(file), degree)
                override fun onError(exception: ImageCaptureException) {}
            })
    }

    /**
     * Hands the picture on by the current mode: a single question goes to the crop screen, a text
     * to translate to the OCR screen, a whole page to the whole-page result screen.
     */
    fun onPictureReady(uri: Uri, rotation: Int) {
        when (cameraButtonState) {
            CameraFunctionSwitch.CameraFunctionState.SINGLE -> CropNavigator.startCropActivity(this, uri, rotation)
            CameraFunctionSwitch.CameraFunctionState.TRANSLATE -> PhotoViewUtils.startOcr(this, uri, null)
            CameraFunctionSwitch.CameraFunctionState.FULL_PAGE -> MultiResultLauncher.start(this, uri, rotation)
            else -> {}
        }
    }

    fun addGridLinePreDrawListener() {
        gridLineView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // A view that is not measured yet has no size; returning true lets this frame
                // draw, and the check runs again before the next one.
                if (gridLineView.width == 0 || gridLineView.height == 0) return true
                // The listener is removed before the drawable is built, so the grid is made once,
                // at the first measured size.
                gridLineView.viewTreeObserver.removeOnPreDrawListener(this)
                gridLineView.background = GridLineDrawable(gridLineView.width.toFloat(), gridLineView.height.toFloat())
                return true
            }
        })
    }

    fun showCameraFunctionHintFromFocus() {
        hintView.setFunctionState(cameraButtonState)
    }

    fun hideGuideButton() {
        guideView?.visibility = View.GONE
    }

    fun showGuideButton() {
        guideView?.visibility = View.VISIBLE
    }

    /**
     * Thumbnails carry no rotation of their own here, so 0 is passed.
     */
    override fun onPreviewPhotoClick(uri: Uri) = onPictureReady(uri, 0)

    override fun onGalleryIconClick() {
        AnswerAnalytics.logEvent("homepage_album_click", cameraButtonState.logName)
        // Any image type may be picked; the result comes back through albumLauncher.
        albumLauncher.launch("image/*")
    }
}
