/*
 * Image view that draws numbered, tappable rectangles over the shown image and crops the bitmap
 * under each one. onLayout records where the image sits in the view and a density ratio,
 * mapFactor, and setRectFList scales the incoming rects by that ratio and asks for a redraw. Each
 * onDraw pass loads one rect at a time into the shared CropEdge coordinates, draws that rect's
 * overlay from them and appends its crop to the bitmap list, until the list holds one entry per
 * rect. Touches test the same rects, change the selected index and notify the listener.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import crop.CropEdge
import jawab.soal.matematika.R
import scale.getCornerPaint
import util.dpToPxFloat
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class MarkedImageView : AppCompatImageView {
    private val mTextBgUnselected = Color.parseColor("#80000000")
    private val mSelectedColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)
    private val INDEX_TEXT_BG_RADIUS = 10.dpToPxFloat()

    interface OnSelectedListener {
        fun onSelected(index: Int, lastIndex: Int)
    }

    private var mOnSelectedListener: OnSelectedListener? = null
    /**
     * Selection starts at 0, so the first rect is drawn as selected before any tap.
     */
    private var mCurrentSelectedIndex = 0
    /**
     * -1 means there was no earlier selection; this value reaches the listener as lastIndex.
     */
    private var mLastSelectedIndex = -1
    /**
     * Index of the rect hit on ACTION_DOWN, kept until ACTION_UP; -1 means no rect was hit.
     */
    private var mTouchPosition = -1
    /**
     * Filled in rect order during drawing; an entry is null when its rect maps outside the bitmap.
     */
    private val mBitmapList = arrayListOf<Bitmap?>()
    private var mForegroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = 51
        style = Paint.Style.FILL
    }
    private var mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 1.dpToPxFloat()
        style = Paint.Style.STROKE
        alpha = (255 * 0.7).toInt()
    }
    private val mCornerPaint = getCornerPaint(context)
    private var mTextBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = mTextBgUnselected
        style = Paint.Style.FILL
    }

    private var mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 10f * Resources.getSystem().displayMetrics.scaledDensity
    }

    /**
     * Rects are relative to the image and already multiplied by mapFactor; adding
     * mBitmapRectF.left and top turns them into view coordinates.
     */
    private val mRectLists = mutableListOf<RectF>()
    private var mBitmapRectF = RectF()
    /**
     * Display density divided by bitmap density, set in getBitmapRect; it stays 1f until a layout
     * runs with a BitmapDrawable.
     */
    private var mapFactor = 1f

    constructor(
        context: Context,
        attr: AttributeSet
    ) : super(context, attr)

    private fun drawForegroundRoundRect(canvas: Canvas?, selected: Boolean) {
        mForegroundPaint.color = if (selected) mSelectedColor else Color.WHITE
        mForegroundPaint.alpha = 51
        // Every overlay shape clamps the offset rect to the view bounds, so any part of a rect
        // beyond the view is not drawn.
        canvas?.drawRoundRect(
            max(CropEdge.LEFT.coordinate + mBitmapRectF.left, 0f),
            max(CropEdge.TOP.coordinate + mBitmapRectF.top, 0f),
            min(CropEdge.RIGHT.coordinate + mBitmapRectF.left, width.toFloat()),
            min(CropEdge.BOTTOM.coordinate + mBitmapRectF.top, height.toFloat()),
            4.dpToPxFloat(),
            4.dpToPxFloat(),
            mForegroundPaint
        )
    }

    private fun drawCorner(canvas: Canvas?, selected: Boolean) {
        if (!selected) return
        val left = max(CropEdge.LEFT.coordinate + mBitmapRectF.left, 0f)
        val top = max(CropEdge.TOP.coordinate + mBitmapRectF.top, 0f)
        val right = min(CropEdge.RIGHT.coordinate + mBitmapRectF.left, width.toFloat())
        val bottom = min(CropEdge.BOTTOM.coordinate + mBitmapRectF.top, height.toFloat())
        val cornerLT = BitmapFactory.decodeResource(resources, R.drawable.rect_select_tl_full)
        val cornerRT = BitmapFactory.decodeResource(resources, R.drawable.rect_select_tr_full)
        val cornerLB = BitmapFactory.decodeResource(resources, R.drawable.rect_select_bl_full)
        val cornerRB = BitmapFactory.decodeResource(resources, R.drawable.rect_select_br_full)

        // Each corner image starts 2 px outside the rect; the right and bottom ones are pulled
        // back by the image width so they end 2 px past the rect edge.
        canvas?.drawBitmap(cornerLT, left - 2, top - 2, mCornerPaint)
        canvas?.drawBitmap(cornerRT, right + 2 - cornerRT.width, top - 2, mCornerPaint)
        canvas?.drawBitmap(cornerLB, left - 2, bottom + 2 - cornerLB.width, mCornerPaint)
        canvas?.drawBitmap(cornerRB, right + 2 - cornerRT.width, bottom + 2 - cornerLB.width, mCornerPaint)
    }

    private fun Float.divideBy(other: Float): Float {
        return this / other
    }

    private fun drawIndexText(canvas: Canvas?, index: Int) {
        mTextBgPaint.color = if (isSelected(index)) mSelectedColor else mTextBgUnselected
        val left = max(CropEdge.LEFT.coordinate + mBitmapRectF.left, 0f)
        val right = min(CropEdge.RIGHT.coordinate + mBitmapRectF.left, width.toFloat())
        val top = max(CropEdge.TOP.coordinate + mBitmapRectF.top, 0f)
        val bottom = min(CropEdge.BOTTOM.coordinate + mBitmapRectF.top, height.toFloat())
        // The circle sits at the midpoint of the clamped rect, and labels are 1-based, so index 0
        // shows "1".
        val cx = (right - left).divideBy(2f).plus(left)
        val cy = (bottom - top).divideBy(2f).plus(top)
        canvas?.drawCircle(cx, cy, INDEX_TEXT_BG_RADIUS, mTextBgPaint)
        val text = "${index + 1}"
        val textWidth = mTextPaint.measureText(text)
        val metrics = mTextPaint.fontMetrics
        // Shifting the baseline by half of ascent plus descent centers the glyphs vertically: with
        // ascent -10 and descent 3 the baseline is cy + 3.5.
        canvas?.drawText(text, cx - textWidth.divideBy(2f), cy - (metrics.ascent + metrics.descent).divideBy(2f), mTextPaint)
    }

    /**
     * Layers go fill, border, corners (selected rect only), then the number on top.
     */
    private fun drawQuestionMark(canvas: Canvas?, index: Int) {
        drawForegroundRoundRect(canvas, isSelected(index))
        drawRoundRectBorder(canvas, isSelected(index))
        drawCorner(canvas, isSelected(index))
        drawIndexText(canvas, index)
    }

    private fun drawRoundRectBorder(canvas: Canvas?, selected: Boolean) {
        mBorderPaint.alpha = if (selected) (255 * 0.5).toInt() else (255 * 0.7).toInt() // 50% opacity for selected, 70% for unselected
        canvas?.drawRoundRect(
            max(CropEdge.LEFT.coordinate + mBitmapRectF.left, 0f),
            max(CropEdge.TOP.coordinate + mBitmapRectF.top, 0f),
            min(CropEdge.RIGHT.coordinate + mBitmapRectF.left, width.toFloat()),
            min(CropEdge.BOTTOM.coordinate + mBitmapRectF.top, height.toFloat()),
            4.dpToPxFloat(),
            4.dpToPxFloat(),
            mBorderPaint
        )
    }

    /**
     * Places the drawable in view coordinates using the image matrix scale and translation: a
     * drawable 400 px wide at scale 0.5 with translate 40 spans 40 to 240. With no drawable it
     * returns an empty RectF.
     */
    private fun getBitmapRect(): RectF {
        val drawable = drawable ?: return RectF()
        val m = FloatArray(9)
        imageMatrix.getValues(m)
        val scaleX = m[Matrix.MSCALE_X]
        val scaleY = m[Matrix.MSCALE_Y]
        val translateX = m[Matrix.MTRANS_X]
        val translateY = m[Matrix.MTRANS_Y]
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val actualWidth = round(width * scaleX)
        val actualHeight = round(height * scaleY)
        if (drawable is BitmapDrawable) {
            // Bitmap density divided by 160 gives its scale, so a 320 dpi bitmap (2.0) on a 3.0
            // display gives mapFactor 1.5.
            val density = drawable.bitmap.density / 160f
            mapFactor = resources.displayMetrics.density / density
        }
        return RectF(translateX, translateY, actualWidth + translateX, actualHeight + translateY)
    }

    // Maps the current crop edges from view coordinates back to bitmap pixels.
    private fun getCroppedImage(): Bitmap? {
        val drawable = drawable
        if (drawable != null && drawable is BitmapDrawable) {
            val m = FloatArray(9)
            imageMatrix.getValues(m)
            val tx = m[Matrix.MTRANS_X]
            val ty = m[Matrix.MTRANS_Y]
            val sx = m[Matrix.MSCALE_X]
            val sy = m[Matrix.MSCALE_Y]
            val ax = max(tx, 0f)
            val ay = max(ty, 0f)
            val bitmap = drawable.bitmap
            // Divides out mapFactor, adds the non-negative translation, then divides by the matrix
            // scale: LEFT 150 with mapFactor 1.5, ax 0 and sx 0.5 gives x = 200 bitmap pixels.
            val x = (CropEdge.LEFT.coordinate.divideBy(mapFactor).plus(ax)).divideBy(sx)
            val y = (CropEdge.TOP.coordinate.divideBy(mapFactor).plus(ay)).divideBy(sy)
            val w = (CropEdge.RIGHT.coordinate.minus(CropEdge.LEFT.coordinate)).divideBy(mapFactor).divideBy(sx)
            val h = (CropEdge.BOTTOM.coordinate.minus(CropEdge.TOP.coordinate)).divideBy(mapFactor).divideBy(sy)
            val width = bitmap.width
            val height = bitmap.height
            // The size is cut to what remains of the bitmap from x and y; a negative start or a
            // size that is empty after this returns null and createBitmap is not called.
            val cropX = min(w, width - x)
            val cropY = min(h, height - y)

            if (x < 0 || y < 0 || cropX <= 0 || cropY <= 0) return null
            return Bitmap.createBitmap(bitmap, x.toInt(), y.toInt(), cropX.toInt(), cropY.toInt())
        }
        return null
    }

    /**
     * Hands out the live list itself, so a later setRectFList or draw changes what the caller
     * holds.
     */
    fun getCroppedBitmapList() = mBitmapList

    /**
     * Uses the same clamped view coordinates as drawing and returns the first rect in list order
     * that contains the point, or -1 when none does.
     */
    private fun getTouchViewPosition(x: Float, y: Float): Int {
        val rect = RectF()
        mRectLists.forEachIndexed { index, originRectF ->
            rect.left = max(originRectF.left + mBitmapRectF.left, 0f)
            rect.top = max(originRectF.top + mBitmapRectF.top, 0f)
            rect.right = min(originRectF.right + mBitmapRectF.left, width.toFloat())
            rect.bottom = min(originRectF.bottom + mBitmapRectF.top, height.toFloat())

            if (rect.contains(x, y)) return index
        }
        return -1
    }

    /**
     * Writes this rect into the shared CropEdge coordinates, clamped to the image size, then crops
     * it; the draw methods read these values, so this must run before drawQuestionMark for the
     * same rect.
     */
    private fun initCropLayout(rectF: RectF) {
        CropEdge.LEFT.coordinate = max(rectF.left, 0f)
        CropEdge.TOP.coordinate = max(rectF.top, 0f)
        CropEdge.RIGHT.coordinate = min(rectF.right, mBitmapRectF.width())
        CropEdge.BOTTOM.coordinate = min(rectF.bottom, mBitmapRectF.height())
        doCropImage()
    }

    private fun doCropImage() {
        // Crops are added only while the list is shorter than the rect list, so redraws add no
        // duplicates, and the first draw after setRectFList fills the list with one crop per rect,
        // in order.
        if (mBitmapList.size >= mRectLists.size) return
        mBitmapList.add(getCroppedImage())
    }

    /**
     * Returns the rect in the same clamped view coordinates used for drawing, or null when the
     * index is outside the list.
     */
    fun getRectForPosition(index: Int): RectF? {
        val rect = mRectLists.getOrNull(index)
        if (rect == null) return null
        return RectF(
            max(rect.left + mBitmapRectF.left, 0.0f),
            max(rect.top + mBitmapRectF.top, 0.0f),
            min(rect.right + mBitmapRectF.left, this.width.toFloat()),
            min(rect.bottom + mBitmapRectF.top, this.height.toFloat())
        )
    }

    fun isSelected(index: Int) = index == mCurrentSelectedIndex

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mRectLists.isNotEmpty()) {
            mRectLists.forEachIndexed { index, rect ->
                initCropLayout(rect)
                drawQuestionMark(canvas, index)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Image bounds and mapFactor are worked out again on every layout; rects that were already
        // added keep the factor they were scaled with.
        mBitmapRectF = getBitmapRect()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled.not()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true only on a hit makes this view receive the matching ACTION_UP; a
                // tap outside every rect goes on to other handlers.
                mTouchPosition = getTouchViewPosition(event.x, event.y)
                return mTouchPosition != -1
            }
            MotionEvent.ACTION_UP -> {
                if (mTouchPosition != -1) {
                    // The listener fires even when the tapped rect is already selected; in that
                    // case setSelectedPosition leaves lastIndex at its earlier value.
                    setSelectedPosition(mTouchPosition)
                    mOnSelectedListener?.onSelected(mTouchPosition, mLastSelectedIndex)
                    mTouchPosition = -1
                    return true
                }
            }
        }
        return false
    }

    fun setOnSelectedListener(selectedListener: OnSelectedListener) {
        mOnSelectedListener = selectedListener
    }

    /**
     * The caller's RectF objects are scaled in place and stored, not copied; clearing the bitmap
     * list lets the next draw crop every rect again.
     */
    fun setRectFList(rectList: List<RectF>) {
        mRectLists.clear()
        mBitmapList.clear()
        rectList.forEach { rect ->
            rect.left *= mapFactor
            rect.top *= mapFactor
            rect.right *= mapFactor
            rect.bottom *= mapFactor
            mRectLists.add(rect)
        }
        invalidate()
    }

    fun setSelectedPosition(index: Int) {
        // Choosing the current index again does nothing: there is no redraw and the last index
        // stays the same.
        if (mCurrentSelectedIndex == index) return
        mLastSelectedIndex = mCurrentSelectedIndex
        mCurrentSelectedIndex = index
        invalidate()
    }
}
