/*
 * Shows a horizontal strip of album photos beside an album icon on the camera screen, and animates
 * it open and closed. Photos come from PhotoControllerImpl into notifyDataSetChanged, which stages
 * them in preparedPhotos. When they should be shown, scheduleShowAlbumThumbnail copies them into
 * the adapter's list, sizes the strip and calls showAlbumThumbnailPreview. currState records the
 * strip's state: the animators set it to STARTED when they begin and to the final state when they
 * end, and the icon click, the show path and the auto-show check all read it. Permission results,
 * whether from the runtime request or from the app settings screen, set
 * storagePermissionFirstGranted and ask the controller to deliver photos again. initControls must
 * run first, because it binds the lateinit views and creates the controller and orientation
 * observers.
 */
package jawab.soal.matematika.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.core.animation.addListener
import androidx.core.animation.doOnEnd
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import album.Album.Photo as PhotoInfo

import camera.CameraConfig

import analytics.AnswerAnalytics

import jawab.soal.matematika.R
import jawab.soal.matematika.activity.CameraActivity
import jawab.soal.matematika.adapter.ThumbnailPreviewFragmentAdapter
import jawab.soal.matematika.model.album.controller.PhotoControllerImpl
import jawab.soal.matematika.utils.OrientationEventHandler

import me.jessyan.autosize.internal.CustomAdapt

import com.evlazo.common.PermissionHelper

import com.evlazo.common.ViewVisibilityUtils.setGoneAll as hideViews
import com.evlazo.common.ViewVisibilityUtils.setVisibleAll as showViews
import com.evlazo.common.visible

class ThumbnailPreviewFragment : BaseFragment(), CustomAdapt {
    private lateinit var ivGallery: ImageView
    /**
     * Animates the level of centerDrawableOfAlbum from its current level to the level given by the
     * orientation handler; it stays null when the icon has no RotateDrawable at layer index 1.
     */
    var albumRotateAnimator: ObjectAnimator? = null
    var centerDrawableOfAlbum: RotateDrawable? = null
    /**
     * Holds one of the EXPAND_BY_* constants; it only chooses the label that albumPreviewLogEvent
     * sends to analytics.
     */
    private var wayOfExpand = EXPAND_BY_MANUAL




    /** Receives the album photos and shows the thumbnail preview when it should be shown */
    fun notifyDataSetChanged(photos: List<PhotoInfo>) {
        // The photos are only staged here; the adapter's list changes only when the strip is
        // actually shown.
        preparedPhotos.clear()
        preparedPhotos.addAll(photos)

        if (shouldShowAlbumThumbnail()) {
            scheduleShowAlbumThumbnail()
        } else {
            // Keeps the background transparent while the strip stays hidden.
            root?.background?.alpha = 0
        }
    }


    private lateinit var ivAlbum: ImageView
    /**
     * Set once storage permission is granted, making shouldShowAlbumThumbnail return true even
     * when no other condition holds; the shown code never clears it.
     */
    private var storagePermissionFirstGranted = false
    /**
     * Target strip width in pixels, computed in scheduleShowAlbumThumbnail from the photo count.
     */
    private var recyclerViewExpandWidth = 0
    private var adapter: ThumbnailPreviewFragmentAdapter? = null
    lateinit var rvPreviewThumbnail: RecyclerView
    private var currState = AlbumState.NONE
    /** The photos shown by the adapter */
    private var thumbnails = mutableListOf<PhotoInfo>()
    private val preparedPhotos = mutableListOf<PhotoInfo>()
    private var previewClickListener: ThumbnailClickListener? = null
    /**
     * Created lazily and registered as a lifecycle observer in initControls; each new level
     * restarts the rotation from the drawable's current level.
     */
    private val orientationHandler by lazy {
        OrientationEventHandler { level ->
            // rotate the center drawable of the album icon
            centerDrawableOfAlbum?.let {
                albumRotateAnimator?.setIntValues(it.level, level)
                albumRotateAnimator?.start()
            }
        }
    }
    /**
     * Set when the system rationale applies; the next denial that reaches doPermissionDenied then
     * only clears it instead of opening the settings dialog.
     */
    private var onRationaleShow = false
    /**
     * Created on first access in initControls; every photo list it delivers goes to
     * notifyDataSetChanged.
     */
    private val albumController by lazy {
        PhotoControllerImpl(requireActivity()) { photos -> notifyDataSetChanged(photos) }
    }

    fun getCurrentAlbumState() = currState

    // layout resource id of this fragment
    override val layoutId = 2131493013

    /**
     * The third analytics argument says how the strip came to expand: "newpic", "action" or
     * "manual". buttonState is null when the host is not a CameraActivity.
     */
    private fun albumPreviewLogEvent(eventName: String, value: String? = null) {
        val buttonState = (activity as? CameraActivity)?.cameraButtonState?.logName
        when (wayOfExpand) {
            EXPAND_BY_NEW_PICTURE -> AnswerAnalytics.logEvent(eventName, buttonState, "newpic", value)
            EXPAND_BY_GALLERY -> AnswerAnalytics.logEvent(eventName, buttonState, "action", value)
            else -> AnswerAnalytics.logEvent(eventName, buttonState, "manual", value)
        }
    }

    override fun initControls() {
        // Returns early because every line below uses root!!.
        root ?: return
        rvPreviewThumbnail = root!!.findViewById(R.id.rvPreviewThumbnail)
        ivAlbum = root!!.findViewById(R.id.ivAlbum)
        ivGallery = root!!.findViewById(R.id.ivGallery)
        // Has to follow the ivAlbum lookup, because it reads that view's drawable.
        initAlbumRotateAnimator()
        lifecycle.addObserver(albumController)
        lifecycle.addObserver(orientationHandler)

        root?.background?.alpha = 0

        adapter = ThumbnailPreviewFragmentAdapter(thumbnails) { uri, adapterPosition ->
//      log event
            albumPreviewLogEvent("photo_shortcut_photo",(adapterPosition+1).toString())
            previewClickListener?.onPreviewPhotoClick(uri)
        }
        rvPreviewThumbnail.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvPreviewThumbnail.adapter = adapter

        /** they click ivAlbum to show/close thumbnail preview only when they PERMIT READ_EXTERNAL_STORAGE permission*/
        ivAlbum.setOnClickListener {
            // Without READ_EXTERNAL_STORAGE the click does nothing.
            if (PermissionHelper.hasPermissions(requireActivity(), arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                when (currState) {
                    // Clicks during the animation are ignored, so a second animation cannot start
                    // over a running one.
                    AlbumState.STARTED -> {} //an animation is running
                    AlbumState.NONE,
                    AlbumState.COLLAPSED -> {//thumbnail is invisible
                        wayOfExpand = EXPAND_BY_MANUAL
                        albumPreviewLogEvent("homepage_galleryicon_click","unfold")

                        scheduleShowAlbumThumbnail()//show thumbnail
                    }
                    else -> {//thumbnail is visible and fully expanded
                        albumPreviewLogEvent("homepage_galleryicon_click","fold")

                        hideAlbumThumbnailPreview()//not show thumbnail
                    }
                }
            }
        }
        ivGallery.setOnClickListener {
            albumPreviewLogEvent("photo_shortcut_more",null)

            previewClickListener?.onGalleryIconClick()
        }
    }




    /** fills the thumbnail list with the prepared photos and shows the preview */
    private fun scheduleShowAlbumThumbnail() {
        // Guards the resources and requireActivity calls below, which fail once the fragment is
        // detached.
        if (!isAdded) return
        albumPreviewLogEvent("photo_shortcut_show",null)
        rvPreviewThumbnail.visible()
        thumbnails.clear()
        thumbnails.addAll(preparedPhotos)
        adapter?.notifyDataSetChanged()
        //60dp per item
        recyclerViewExpandWidth = (60 * resources.displayMetrics.density * thumbnails.size).toInt()
        showAlbumThumbnailPreview()
    }

    /** return false when the album state is COLLAPSED or there is no photo,
    otherwise true when the camera ratio is not 16, the first photo was taken within 2 minutes,
     the current album state is EXPANDED or the storage permission was just granted */
    private fun shouldShowAlbumThumbnail(): Boolean {
        // A collapsed strip is never reopened automatically, only by a tap on the album icon.
        if (currState == AlbumState.COLLAPSED) {
            return false
        }
        val firstPhoto = preparedPhotos.firstOrNull() ?: return false
        // Any camera ratio other than 16 makes this return true and sets the label to gallery.
        val sizeNot169 = CameraConfig.ratio != 16
        if (sizeNot169){
            wayOfExpand = EXPAND_BY_GALLERY
        }
        //if photo taken within 2 minutes
        val firstTakenOnTime =
          System.currentTimeMillis() - firstPhoto.time * 1000 < 2 * 60 * 1000
        if (firstTakenOnTime) {
            wayOfExpand = EXPAND_BY_NEW_PICTURE
        }
        return sizeNot169 || firstTakenOnTime || (currState == AlbumState.EXPANDED) || storagePermissionFirstGranted
    }

    /** show the album thumbnail in many situations. */
    private fun showAlbumThumbnailPreview() {
        (activity as? CameraActivity)?.hideGuideButton()
        // From NONE, a true result from shouldShowAlbumThumbnail jumps straight to EXPANDED
        // without the width animation; otherwise the show animation runs.
        when (currState) {
            AlbumState.NONE -> {
//        situation 1: show the thumbnails directly without animation
                if (shouldShowAlbumThumbnail()) {
                    root?.background?.alpha = 255
                    showViews(ivGallery)
                    currState = AlbumState.EXPANDED
                    return
                }
//                situation 2: use the show animation
                performShowAnimation(0, recyclerViewExpandWidth)
            }
            // An expanded or animating strip is left as it is.
            AlbumState.STARTED, AlbumState.EXPANDED -> return
            else -> {
                performShowAnimation(0, recyclerViewExpandWidth)
            }
        }
    }

    /** hide album thumbnail */
    private fun hideAlbumThumbnailPreview() {
        // Shrinks from the current measured width down to the default end of 0.
        performHideAnimation(rvPreviewThumbnail.width)/* go hide animation*/
    }


    /**
     * ObjectAnimator drives the "level" property through Drawable.setLevel by reflection. 0..10000
     * is RotateDrawable's level range, which maps onto its fromDegrees..toDegrees.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun initAlbumRotateAnimator() {
        centerDrawableOfAlbum =
          ((ivAlbum.drawable as? LayerDrawable)?.getDrawable(1)) as? RotateDrawable
        if (centerDrawableOfAlbum == null) return
        albumRotateAnimator =
          ObjectAnimator.ofInt(centerDrawableOfAlbum, "level", 0, 10000)
    }


    /**
     * Builds an unstarted int animator that passes each frame to action; the callers add it to an
     * AnimatorSet, which starts it.
     */
    private fun doFlexAnimation(
      start: Int,
      end: Int,
      action: (it: ValueAnimator) -> Unit): ValueAnimator {
        return ValueAnimator.ofInt(start, end).apply {
            addUpdateListener {
                action.invoke(it)
            }
        }
    }

    /**
     * Same as doFlexAnimation; used for the alpha fades.
     */
    private fun doAlphaAnimation(
      start: Int,
      end: Int,
      action: (it: ValueAnimator) -> Unit): ValueAnimator {
        return ValueAnimator.ofInt(start, end).apply {
            addUpdateListener {
                action.invoke(it)
            }
        }
    }


    /**
     * The strip's width shrinks first, then the background and gallery icon fade out together.
     * AnimatorSet.duration applies 250 ms to each child, so this sequence takes about 500 ms.
     */
    private fun performHideAnimation(start: Int, end: Int = 0) {
        val animatorSet = AnimatorSet()
        val lp = rvPreviewThumbnail.layoutParams
        val showWidth: ValueAnimator = doFlexAnimation(start, end, action = {
            lp.width = it.animatedValue as Int
            rvPreviewThumbnail.layoutParams = lp
        })

        // Without a root view only the width is animated.
        if (root != null) {
            val backgroundAlpha = doAlphaAnimation(
              root!!.background.alpha, 0, action = {
                root!!.background?.alpha = it.animatedValue as Int
            })
            val iconAlpha = doAlphaAnimation(255, 0) {
                ivGallery.alpha = (it.animatedValue as Int) / 255f
            }
            // Hides the gallery icon once it is fully transparent.
            iconAlpha.doOnEnd {
                hideViews(ivGallery)
            }
            animatorSet.play(backgroundAlpha).with(iconAlpha).after(showWidth)
        } else {
            animatorSet.play(showWidth)
        }

//    state recording.
        animatorSet.addListener(
          onStart = {
              currState = AlbumState.STARTED
          },
          onEnd = {
              currState = AlbumState.COLLAPSED
              (activity as? CameraActivity)?.showGuideButton()
          })
        animatorSet.duration = 250
        animatorSet.start()
    }

    /**
     * The background and icon fade in first, then the width grows; each part takes 250 ms.
     */
    private fun performShowAnimation(start: Int = 0, end: Int) {
        val animatorSet = AnimatorSet()
        val lp = rvPreviewThumbnail.layoutParams
        // Resets the width to 0 so the growth always starts from a closed strip.
        if (lp.width != 0) {
            lp.width = 0
            rvPreviewThumbnail.layoutParams = lp
        }
        val showWidth = doFlexAnimation(start, end, action = {
            lp.width = (it.animatedValue as Int)
            rvPreviewThumbnail.layoutParams = lp
        })

        if (root != null) {
            val backgroundAlpha = doAlphaAnimation(0, 255) {
                root!!.background?.alpha = it.animatedValue as Int
            }
            val iconAlpha = doAlphaAnimation(0, 255) {
                ivGallery.alpha = (it.animatedValue as Int) / 255f
            }
            // Makes the gallery icon visible once its fade-in ends.
            iconAlpha.doOnEnd {
                showViews(ivGallery)
            }
            animatorSet.play(backgroundAlpha).with(iconAlpha).before(showWidth)
        } else {
            animatorSet.play(showWidth)
        }
//    state recording.
        animatorSet.addListener(
          onStart = { currState = AlbumState.STARTED },
          onEnd = { currState = AlbumState.EXPANDED })
        animatorSet.duration = 250
        animatorSet.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the return from the app details settings opened by the rationale dialog; the
        // thumbnails are reloaded only if the permission is now granted.
        if (requestCode == REQUEST_APP_SETTINGS_CODE) {
            if (PermissionHelper.hasPermissions(requireActivity(), arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                storagePermissionFirstGranted = true
                albumController.showAlbumThumbnail()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ThumbnailClickListener or attaching fails.
        if (context is ThumbnailClickListener) previewClickListener = context
        else throw RuntimeException(context::class.simpleName + " must implement OnThumbnailFragmentOnClick")
    }

    override fun onDetach() {
        super.onDetach()
        previewClickListener = null
        // Resetting to NONE means a reattached fragment can show the strip directly, without
        // animation.
        currState = AlbumState.NONE
    }

    /**
     * Activity.shouldShowRequestPermissionRationale needs API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
    ) {
        // An interrupted permission request delivers empty arrays; they are ignored.
        if (permissions.isEmpty() || grantResults.isEmpty()) return
        val fragmentActivity = activity ?: return
        when (requestCode) {
            REQUEST_STORAGE_CODE -> {
                fun showRationale(vararg permission: String) {
                    onRationaleShow = true
                }
                fun doIfOneAccept(vararg permission: String) {
                    if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        storagePermissionFirstGranted = true
                        albumController.showAlbumThumbnail()
                    }
                }
                // Opens a non-cancelable dialog whose retry button opens this app's settings page
                // with REQUEST_APP_SETTINGS_CODE.
                fun doPermissionDenied(vararg permission: String) {
                    if (onRationaleShow) {
                        // the rationale was just shown, only reset it
                        onRationaleShow = false
                    } else {
                        // ask the user to grant the permission in the app settings
                        val openSettings = {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", fragmentActivity.packageName, null)
                            fragmentActivity.startActivityForResult(intent, REQUEST_APP_SETTINGS_CODE)
                        }
                        // rationale dialog layout resource id
                        val customView = LayoutInflater.from(fragmentActivity).inflate(2131492999, null)
                        // Not cancelable, so only btnRetry or ivClose can close it.
                        val rationaleDialog = AlertDialog.Builder(fragmentActivity).setView(customView).setCancelable(false).show()
                        customView.findViewById<Button>(R.id.btnRetry).setOnClickListener {
                            openSettings()
                            rationaleDialog.dismiss()
                        }
                        customView.findViewById<ImageView>(R.id.ivClose)
                          .setOnClickListener { rationaleDialog.dismiss() }
                    }
                }
                // Checked in order: all granted, then any rationale, then denied. For example, a
                // denial while the rationale applies sets the flag; a later denial with no
                // rationale only clears it; the one after that shows the dialog.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    doIfOneAccept(*permissions)
                } else if (permissions.any { fragmentActivity.shouldShowRequestPermissionRationale(it) }) {
                    showRationale(*permissions)
                } else {
                    doPermissionDenied(*permissions)
                }
            }

            else -> return
        }
    }


    /**
     * Tells the AutoSize adapter to scale this screen against a 360dp design width.
     */
    override fun getSizeInDp(): Float {
        return 360.0f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    /**
     * STARTED covers both the show and the hide animation.
     */
    enum class AlbumState {
        NONE, STARTED, COLLAPSED, EXPANDED
    }

    interface ThumbnailClickListener {
        fun onPreviewPhotoClick(uri: Uri)
        fun onGalleryIconClick()
    }

    companion object Companion {
        /**
         * Request code for the runtime storage permission result handled in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_STORAGE_CODE = 33
        private const val REQUEST_APP_SETTINGS_CODE = 34// when onRequestPermission rationale = never
        /**
         * The EXPAND_BY_* values are only compared in albumPreviewLogEvent.
         */
        private const val EXPAND_BY_NEW_PICTURE = 42
        private const val EXPAND_BY_GALLERY = 43
        private const val EXPAND_BY_MANUAL = 44
    }

}
