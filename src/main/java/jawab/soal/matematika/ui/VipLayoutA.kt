/*
 * Builds a premium-offer screen in code as a custom view group: a header image with a close
 * button, then a bottom panel with a title, a feature checklist, a price, a free-trial button, a
 * note and restore/terms links, plus a hidden spinner. The init block creates each child and adds
 * it at once, so creation order is also child order and drawing order. onMeasure sizes every child
 * and derives the panel height from the parent's height. onLayout then fits the panel's vertical
 * margins to that height, stacks the upper items down from the panel top and stacks the lower
 * items up from the bottom edge.
 */
package jawab.soal.matematika.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.core.view.setPadding
import com.evlazo.common.getColorFromRes
import com.evlazo.common.layoutAtStart
import com.evlazo.common.layoutWithGravity
import com.evlazo.common.resolveThemeAttr
import com.evlazo.common.setSelectableBackground
import com.evlazo.common.setViewMargins
import jawab.soal.matematika.R
import kotlin.math.roundToInt
import util.dpToPx
import util.dpToPxFloat

/**
 * The six overridden views are declared by AbsVipLayout; this class only builds and places them,
 * and the other fields belong to this layout alone.
 */
class VipLayoutA(context: Context) : AbsVipLayout(context) {

    override val btnRestore: AppCompatTextView
    override val btnTerms: AppCompatTextView
    override val progressBar: ProgressBar
    override val btnClose: AppCompatImageView
    override val btnTryFree: AppCompatTextView
    override val tvPrice: AppCompatTextView
    val backgroundView: View
    val overlayView: View
    val title: AppCompatTextView
    val subtitle: AppCompatTextView
    val highlight: AppCompatTextView
    val divider: View
    val features: Array<AppCompatTextView>
    val note: AppCompatTextView
    val separator: View

    init {
        backgroundView = View(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, 237.dpToPx())

            // The raw bitmap is decoded so a NinePatchDrawable can be built from its chunk and
            // stretched to full width at 237dp; the empty Rect receives padding that is not used.
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bg_vip_layout_a)
            background = NinePatchDrawable(context.resources, bitmap, bitmap.ninePatchChunk, Rect(), null)
        }.also(::addView)

        btnClose = AppCompatImageView(context).apply {
            layoutParams = MarginLayoutParams(56.dpToPx(), 56.dpToPx())
            setViewMargins(right = 6.dpToPx(), top = 32.dpToPx())

            setImageResource(R.drawable.ic_close_black_24dp)
            scaleType = ImageView.ScaleType.CENTER
            alpha = 0.4F
            // The theme's action-bar item background supplies the touch feedback.
            setBackgroundResource(context.resolveThemeAttr(android.R.attr.actionBarItemBackground))
        }.also(::addView)

        // Added after btnClose, so it draws above the close button where they overlap; its
        // MATCH_PARENT height resolves against the reduced spec from onMeasure, so it ends up
        // factHeight tall.
        overlayView = View(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
            setBackgroundResource(R.drawable.bg_vip_layout_header)
        }.also(::addView)

        title = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setViewMargins(left = 24.dpToPx(), top = 24.dpToPx(), right = 24.dpToPx(), bottom = 0)

            setTypeface(null, Typeface.BOLD)
            setText(R.string.activate_premium)
            setTextColor(getColorFromRes(R.color.vip_a_activate_premium_color))
            textSize = 31F
        }.also(::addView)

        subtitle = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setViewMargins(left = 24.dpToPx(), top = 20.dpToPx())

            setTypeface(null, Typeface.BOLD)
            setText(R.string.become_a)
            setTextColor(getColorFromRes(R.color.vip_a_become_a_color))
            textSize = 18F
        }.also(::addView)

        // Only a right margin, because onLayout puts it on subtitle's row at the end side; it is
        // also left out of the height sums in onLayout.
        highlight = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setViewMargins(right = 24.dpToPx())

            setTypeface(null, Typeface.BOLD)
            setText(R.string.vip_0)
            setTextColor(getColorFromRes(R.color.vip_a_become_a_color))
            textSize = 18F
        }.also(::addView)

        divider = View(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, 1.dpToPx())
            setViewMargins(left = 24.dpToPx(), top = 10.dpToPx(), right = 24.dpToPx(), bottom = 12.dpToPx())

            setBackgroundColor(Color.parseColor("#DFDFDF"))
        }.also(::addView)

        // Each id goes through addFeature, which adds its row right here, so the rows sit between
        // divider and tvPrice in child order, and array order is top-to-bottom order on screen.
        features = intArrayOf(
                R.string.vip_a_continued_updates,
                R.string.vip_a_ads_free,
                R.string.vip_a_dark_mode,
                R.string.vip_a_no_limited_daily_question,
                R.string.vip_a_support_irregular_questions
        ).map(::addFeature).toTypedArray()

        tvPrice = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setViewMargins(left = 24.dpToPx(), right = 24.dpToPx(), bottom = 12.dpToPx())

            textSize = 16F
            setTextColor(getColorFromRes(R.color.vip_a_monthly_price_color))
            gravity = Gravity.CENTER
            // The initial text fills both monthly_price placeholders with dashes.
            text = context.getString(R.string.monthly_price, "-", "--")
        }.also(::addView)

        btnTryFree = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, 48.dpToPx())
            setViewMargins(left = 24.dpToPx(), top = 12.dpToPx(), right = 24.dpToPx(), bottom = 12.dpToPx())

            textSize = 16F
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // The first drawable is the visible rounded fill; the second is the mask, which keeps
            // the ripple inside the same 10dp corners.
            background = RippleDrawable(
                    context.resources.getColorStateList(context.resolveThemeAttr(android.R.attr.colorControlHighlight)),
                    GradientDrawable().apply {
                        setColor(getColorFromRes(R.color.vip_a_try_it_for_free_color))

                        cornerRadius = 10.dpToPxFloat()
                    },
                    GradientDrawable().apply {
                        cornerRadius = 10.dpToPxFloat()
                        setColor(Color.WHITE)
                    }
            )
            setText(R.string.try_it_for_free)
        }.also(::addView)

        note = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setViewMargins(left = 24.dpToPx(), right = 24.dpToPx())

            textSize = 12F
            setTextColor(getColorFromRes(R.color.vip_a_note_color))
            gravity = Gravity.CENTER
            setText(R.string.vip_a_note)
        }.also(::addView)

        // A 1dp by 12dp vertical bar, centered horizontally and raised 18dp, between the restore
        // and terms links.
        separator = View(context).apply {
            layoutParams = MarginLayoutParams(1.dpToPx(), 12.dpToPx())
            setViewMargins(bottom = 18.dpToPx())

            setBackgroundColor(Color.parseColor("#E4E4E4"))
        }.also(::addView)

        btnRestore = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setViewMargins(bottom = 8.dpToPx())

            setPadding(8.dpToPx())

            textSize = 12F
            setTextColor(getColorFromRes(R.color.vip_a_restore_and_terms_color))
            gravity = Gravity.CENTER
            setText(R.string.restore_subscription)

            setSelectableBackground()
        }.also(::addView)

        btnTerms = AppCompatTextView(context).apply {
            layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setViewMargins(bottom = 8.dpToPx())

            setPadding(8.dpToPx())

            textSize = 12F
            setTextColor(getColorFromRes(R.color.vip_a_restore_and_terms_color))
            gravity = Gravity.CENTER
            setText(R.string.terms_and_privacy)

            setSelectableBackground()
        }.also(::addView)

        // Starts GONE; onLayout positions it only while it is VISIBLE.
        progressBar = ProgressBar(context).apply {
            layoutParams = MarginLayoutParams(50.dpToPx(), 50.dpToPx())
            visibility = View.GONE
        }.also(::addView)
    }

    /**
     * Needs onMeasure to have run first, since every position comes from measured sizes.
     * Coordinates are relative to this view, from 0 to width and 0 to height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        backgroundView.layoutAtStart(0, 0)

        // Offset from the end edge by its right margin and from the top by its top margin.
        btnClose.layoutWithGravity(btnClose.marginRight, btnClose.marginTop, Gravity.END)

        // The panel is pinned to the bottom, for example a 2000px-tall view with a 1440px panel
        // puts the panel top at 560.
        overlayView.layoutWithGravity(0, height - overlayView.measuredHeight, Gravity.START)

        // Spread spare panel height into the note's bottom margin, or shrink all margins when content doesn't fit
        run {
            // highlight and separator are not counted, because highlight shares subtitle's row and
            // separator sits beside the bottom links.
            val allHeight = arrayOf(title, subtitle, divider, tvPrice, btnTryFree, note, btnRestore).asSequence()
                    .plus(if (features.isEmpty()) emptySequence() else features.asSequence())
                    .sumOf(View::getMeasuredHeight)
            val availableHeight = overlayView.measuredHeight - allHeight
            val allMargins = arrayOf(title, subtitle, divider, tvPrice, btnTryFree, note, btnRestore).asSequence()
                    .plus(if (features.isEmpty()) emptySequence() else features.asSequence())
                    .sumOf { it.marginTop + it.marginBottom }
            // Example: a 1400px panel holding 900px of content leaves 500; with 300px of margins,
            // note gets (500 - 300) / 4 = 50px of bottom margin.
            if (availableHeight >= allMargins) {
                // The value is applied only while the margin is still zero, so later passes, whose
                // allMargins already include it, do not add to it again.
                if (note.marginBottom == 0) {
                    note.setViewMargins(left = 24.dpToPx(), top = 0, right = 24.dpToPx(), bottom = (availableHeight - allMargins) / 4)
                }
            } else {
                // Scales every child's vertical margins, not only the counted ones. Example: 200px
                // available against 400px of margins gives 0.5, so a 24px margin becomes 12px; content
                // taller than the panel leaves no margins rather than negative ones.
                children.forEach {
                    // Skips the division when there are no vertical margins at all.
                    if (allMargins != 0) {
                        val percent = 1F * availableHeight.coerceAtLeast(0) / allMargins

                        it.setViewMargins(
                                left = it.marginLeft,
                                top = (it.marginTop * percent).roundToInt(),
                                right = it.marginRight,
                                bottom = (it.marginBottom * percent).roundToInt()
                        )
                    }
                }
            }
        }

        // The upper stack runs downward from the panel top, each item starting its own top margin
        // below the previous item's bottom.
        title.layoutWithGravity(title.marginLeft, overlayView.top + title.marginTop, Gravity.START)

        subtitle.layoutWithGravity(subtitle.marginLeft, title.bottom + subtitle.marginTop, Gravity.START)

        // The same top as subtitle, offset from the end edge by its right margin.
        highlight.layoutWithGravity(highlight.marginRight, subtitle.top, Gravity.END)

        divider.layoutWithGravity(divider.marginLeft, subtitle.bottom + divider.marginTop, Gravity.START)

        run {
            var currentY = divider.bottom + divider.marginBottom

            features.forEach {
                // x is 0 because each row spans the full width; the 24dp inset comes from the
                // row's start padding.
                it.layoutAtStart(0, currentY)

                currentY = it.bottom + it.marginBottom
            }
        }

        separator.layoutWithGravity((width - separator.measuredWidth) / 2, height - separator.measuredHeight - separator.marginBottom, Gravity.START)
        // Centered within the left half: with width 1080 and a 300px button, x = (540 - 300) / 2 =
        // 120.
        btnRestore.layoutWithGravity((width / 2 - btnRestore.measuredWidth) / 2, height - btnRestore.measuredHeight - btnRestore.marginBottom, Gravity.START)
        // The same offset formula as btnRestore, paired with Gravity.END to mirror it.
        btnTerms.layoutWithGravity((width / 2 - btnTerms.measuredWidth) / 2, height - btnTerms.measuredHeight - btnTerms.marginBottom, Gravity.END)

        // The lower stack runs upward: each item's bottom sits the item's bottom margin above the
        // top of the item below it.
        note.layoutWithGravity(note.marginLeft, btnRestore.top - note.measuredHeight - note.marginBottom, Gravity.START)

        btnTryFree.layoutWithGravity(btnTryFree.marginLeft, note.top - btnTryFree.measuredHeight - btnTryFree.marginBottom, Gravity.START)

        tvPrice.layoutWithGravity(tvPrice.marginLeft, btnTryFree.top - tvPrice.measuredHeight - tvPrice.marginBottom, Gravity.START)

        if (progressBar.visibility == View.VISIBLE) {
            progressBar.layoutWithGravity((width - progressBar.measuredWidth) / 2, (height - progressBar.measuredHeight) / 2, Gravity.START)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measureChildWithMargins takes each child's margins off the parent spec. The panel is
        // left out here so it can get the derived height below.
        children.filter { it != overlayView }.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        // Panel takes 72% of the height, but leaves at most 207dp above it
        val constraintParentHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Example at 2.75 density, where 207dp is about 569px: a 3000px parent gives 2160, which
        // is below 2431, so the panel becomes 2431; a 1600px parent gives 1152, which beats 1031
        // and is kept.
        val factHeight = (constraintParentHeight * 0.72F).roundToInt().let { if (it < constraintParentHeight - 207.dpToPx()) constraintParentHeight - 207.dpToPx() else it }

        measureChild(
                overlayView,
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(factHeight, MeasureSpec.getMode(heightMeasureSpec))
        )

        setMeasuredDimension(
                widthMeasureSpec,
                heightMeasureSpec
        )
    }

    /**
     * Builds one checklist row, adds it right away and returns it. A row added after init is not
     * in the features array, so onLayout does not position it.
     */
    fun addFeature(@StringRes stringRes: Int) = AppCompatTextView(context).apply {
        layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // This 6dp bottom margin is the gap the feature loop in onLayout leaves between rows.
        setViewMargins(bottom = 6.dpToPx())

        // The start padding gives the 24dp text inset; the 36dp end padding keeps the text and
        // check icon clear of the end edge.
        setPaddingRelative(24.dpToPx(), 0, 36.dpToPx(), 0)

        setText(stringRes)
        setTextColor(getColorFromRes(R.color.vip_a_note_color))
        textSize = 16F
        // The check icon goes in the end slot, sized to its intrinsic bounds.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_black_24dp, 0)
    }.also(::addView)

}
