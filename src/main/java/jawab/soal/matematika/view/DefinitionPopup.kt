/*
 * Shows a dictionary definition in a popup window with an arrow above or below the content, a
 * voice button that plays the audio at the definition's audioUrl, and views for the loading,
 * no-definition and no-network states. DefinitionResultHandler and DefinitionErrorHandler write
 * into its public views and fields. The voice button reads the stored definition to start a
 * MediaPlayer, and startSpinner puts a rotating drawable in the loading icon while the audio
 * prepares. dismiss disposes pendingRequest, so a late response no longer reaches the handlers.
 */
package jawab.soal.matematika.view

import analytics.AnswerAnalytics
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.media.MediaPlayer
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import util.dpToPx
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.ViewClickUtils
import com.evlazo.common.ViewVisibilityUtils
import jawab.soal.matematika.R
import io.reactivex.disposables.Disposable
import search.DictTranslation
import java.io.IOException

class DefinitionPopup(
  val context: Context,
  width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
  height: Int = popupWidth,
  val from: String = "",
) : PopupWindow(width, height) {

  /**
   * Sizes are converted from dp once, when the companion is first used; maxLeftMargin is the upper
   * bound for the arrow's left margin.
   */
  companion object {
    val popupWidth = 256.dpToPx()
    val edgePadding = 9.5.dpToPx()
    val arrowOffset = 20.dpToPx()
    val fullWidth = popupWidth + 28.dpToPx()
    val startMargin = 19.dpToPx()
    val maxLeftMargin =
      DisplayLocaleUtils.getScreenWidth() - startMargin - edgePadding * 2
  }

  private val contentView: View = LayoutInflater.from(context)
    .inflate(R.layout.sectiontranslate_popup_definition, null)

  val dismissView: View
  val voiceButton: View
  val titleView: TextView
  val speakerButton: TextView
  val definitionText: TextView
  val progressBar: ProgressBar
  val arrowAbove: ImageView
  val arrowBelow: ImageView
  val loadingIcon: ImageView
  var mediaPlayer: MediaPlayer? = null
  var spinnerDrawable: RotateDrawable? = null
  var spinnerAnimator: ObjectAnimator? = null
  /**
   * The frame animation comes from the layout's icon and is null if that drawable isn't an
   * AnimationDrawable; it is put back after the spinner stops.
   */
  val spinnerFrames: AnimationDrawable?
  var query: String? = null
  var definition: DictTranslation? = null
  var pendingRequest: Disposable? = null
  /**
   * PopupLayoutChangeListener reads this to flip the sign of the vertical translation;
   * repositionArrow's parameter of the same name leaves it unchanged.
   */
  var isAbove: Boolean = true

  init {
    setContentView(contentView)

    dismissView = contentView.findViewById(R.id.close)

    voiceButton = contentView.findViewById(R.id.voice)
    titleView = contentView.findViewById(R.id.title)
    speakerButton = contentView.findViewById(R.id.speaker)
    definitionText = contentView.findViewById(R.id.definition)
    progressBar = contentView.findViewById(R.id.progress)

    arrowAbove = contentView.findViewById(R.id.arrowAbove)
    arrowBelow = contentView.findViewById(R.id.arrowBelow)
    loadingIcon = contentView.findViewById(R.id.loadingIcon)
    spinnerFrames = loadingIcon.drawable as? AnimationDrawable


    ViewClickUtils.setThrottledClickListener(voiceButton) {
      AnswerAnalytics.logEvent("tapsearch_voice_click")

      // The previous player is released first, so the popup holds at most one MediaPlayer.
      mediaPlayer?.release()

      mediaPlayer = MediaPlayer()
      try {
        // A null definition counts as having no audio and shows the toast.
        if (definition?.hasAudio == true) {
          startSpinner()

          mediaPlayer?.setDataSource(definition?.audioUrl)
          mediaPlayer?.setOnPreparedListener(AnimationPreparedListener(this))
          mediaPlayer?.setOnCompletionListener(PlayCompletionListener(this))
          mediaPlayer?.prepareAsync()
        } else {
          ToastUtils.showShortToast(R.string.dict_no_audio)
        }
      } catch (e: IOException) {
        e.printStackTrace()
        // The spinner started above stops and the frames icon comes back.
        spinnerAnimator?.end()
        spinnerAnimator = null
        loadingIcon.setImageDrawable(spinnerFrames)
        ToastUtils.showShortToast(R.string.dict_no_audio)
      }
    }

    definitionText.movementMethod = ScrollingMovementMethod.getInstance()

    // PopupWindow needs a non-null background for outside touches to dismiss it on older API
    // levels.
    setBackgroundDrawable(BitmapDrawable())
    isOutsideTouchable = true
    isFocusable = true
    isTouchable = true

    contentView.setOnClickListener { dismiss() }
    dismissView.setOnClickListener(EmptyClickListener())
  }

  /**
   * Hides both arrows and shows the one for the given side. Its left margin is left minus
   * edgePadding, clamped between startMargin and maxLeftMargin, so any left below startMargin plus
   * edgePadding pins the arrow at startMargin.
   */
  fun repositionArrow(left: Int, isAbove: Boolean) {
    var arrow = arrowAbove
    ViewVisibilityUtils.setGoneAll(arrowAbove, arrowBelow)
    if (!isAbove) {
      arrow = arrowBelow
    }
    ViewVisibilityUtils.setVisible(arrow)
    (arrow.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
      lp.leftMargin = MathUtils.clamp(left - edgePadding, startMargin, maxLeftMargin)
      arrow.layoutParams = lp
    }
  }

  fun showNoNetworkState() {
    AnswerAnalytics.logEvent("tapsearch_definition_show", from, "nonetwork")
    ViewVisibilityUtils.setGoneAll(titleView, speakerButton, loadingIcon, progressBar)
    ViewVisibilityUtils.setVisibleAll(definitionText)
    definitionText.setText(R.string.dict_none_found)
  }

  @SuppressLint("ObjectAnimatorBinding")
  fun startSpinner() {
    // The rotating layer is looked up once and cached. If layer 0 isn't a RotateDrawable, the
    // method returns and the icon keeps its frames.
    if (spinnerDrawable == null) {
      spinnerDrawable = (ContextCompat.getDrawable(
        context,
        R.drawable.sectiondailyexercise_circle_progress,
      ) as LayerDrawable).getDrawable(0) as? RotateDrawable ?: return
    }
    loadingIcon.setImageDrawable(spinnerDrawable)
    // The level runs over the drawable's full 0 to 10000 range, which is one sweep from
    // fromDegrees to toDegrees every 800 ms, repeating until ended.
    val anim = ObjectAnimator.ofInt(spinnerDrawable, "level", 0, 10000)
    anim.duration = 800
    anim.repeatCount = ValueAnimator.INFINITE
    anim.interpolator = LinearInterpolator()
    spinnerAnimator = anim
    anim.start()
  }

  override fun dismiss() {
    super.dismiss()
    pendingRequest?.dispose()
    // Scrolling back to the top makes the next showing start at the first line.
    definitionText.scrollTo(0, 0)
  }

}
