/*
 * Keeps the crop box in the four CropEdge constants, so its coordinates are process-wide and
 * shared by every overlay. setImageBounds places a centred box inside the picture's bounds.
 * onTouchEvent decides on each press whether an edge or the whole box is being dragged, and drag
 * moves it while keeping it inside those bounds and at least minSize across. onDraw dims the bands
 * around the box and strokes its frame, and double taps reach the listener through the
 * GestureDetector.
 */
package com.evlazo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import crop.CropEdge;
import gesture.DoubleTapListener;

/**
 * The crop box over the picture: its size starts as the aspect shares of the picture's width and
 * height, centred; dragging near an edge moves that edge, inside the box moves the box. Outside
 * the box is dimmed.
 */
public class CropOverlayView extends View {
    /**
     * Sizes in dp turned into pixels: a press within 24 dp of an edge's line grabs that edge, and
     * dragged edges stop 40 dp apart.
     */
    private final float touchSlop = 24 * getResources().getDisplayMetrics().density;
    private final float minSize = 40 * getResources().getDisplayMetrics().density;
    private final Paint dim = new Paint();
    private final Paint frame = new Paint();
    private final RectF bounds = new RectF();
    /**
     * The fractions of the picture's width and height that the box starts at. They take effect
     * only at the next setImageBounds, so set them before the layout.
     */
    private float aspectXMajor = 0.8f;
    private float aspectYMajor = 0.3f;
    private DoubleTapListener doubleTapListener;
    private final GestureDetector detector;
    private boolean moveBox;
    private final boolean[] dragged = new boolean[4];
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        super(context);
        dim.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Without a listener, a double tap is not consumed.
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }
        });
    }

    public void setAspectXMajor(float share) {
        aspectXMajor = share;
    }

    public void setAspectYMajor(float share) {
        aspectYMajor = share;
    }

    void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /** Puts the box, centred, on the picture's new place. */
    void setImageBounds(RectF imageBounds) {
        bounds.set(imageBounds);
        // Half sizes: on a 1000 by 500 picture with shares 0.8 and 0.3, the box is 800 by 150,
        // centred.
        float w = bounds.width() * aspectXMajor / 2;
        float h = bounds.height() * aspectYMajor / 2;
        CropEdge.LEFT.setCoordinate(bounds.centerX() - w);
        CropEdge.RIGHT.setCoordinate(bounds.centerX() + w);
        CropEdge.TOP.setCoordinate(bounds.centerY() - h);
        CropEdge.BOTTOM.setCoordinate(bounds.centerY() + h);
        invalidate();
    }

    public RectF getBox() {
        return new RectF(CropEdge.LEFT.getCoordinate(), CropEdge.TOP.getCoordinate(),
                CropEdge.RIGHT.getCoordinate(), CropEdge.BOTTOM.getCoordinate());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = getBox();
        // Top and bottom bands span the full width and the side bands lie only between them, so no
        // area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), box.top, dim);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, box.top, box.left, box.bottom, dim);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, dim);
        canvas.drawRect(box, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and its result is ignored, so a double tap still
        // reaches the drag handling.
        detector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each test looks only at the distance to the edge's line, not its span, so a
                // press near a corner grabs two edges at once.
                dragged[0] = Math.abs(x - CropEdge.LEFT.getCoordinate()) < touchSlop;
                dragged[1] = Math.abs(y - CropEdge.TOP.getCoordinate()) < touchSlop;
                dragged[2] = Math.abs(x - CropEdge.RIGHT.getCoordinate()) < touchSlop;
                dragged[3] = Math.abs(y - CropEdge.BOTTOM.getCoordinate()) < touchSlop;
                // The whole box moves only when no edge is grabbed and the press lies inside it;
                // otherwise later moves change nothing.
                moveBox = !(dragged[0] || dragged[1] || dragged[2] || dragged[3]) && getBox().contains(x, y);
                lastX = x;
                lastY = y;
                // Returning true keeps the move events coming.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the last event, not from the press.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void drag(float dx, float dy) {
        CropEdge left = CropEdge.LEFT, top = CropEdge.TOP, right = CropEdge.RIGHT, bottom = CropEdge.BOTTOM;
        if (moveBox) {
            // Clamps the shift so the box stays inside the bounds: with left at 100 and
            // bounds.left at 0, dx can go no lower than -100.
            dx = Math.max(bounds.left - left.getCoordinate(), Math.min(bounds.right - right.getCoordinate(), dx));
            dy = Math.max(bounds.top - top.getCoordinate(), Math.min(bounds.bottom - bottom.getCoordinate(), dy));
            left.setCoordinate(left.getCoordinate() + dx);
            right.setCoordinate(right.getCoordinate() + dx);
            top.setCoordinate(top.getCoordinate() + dy);
            bottom.setCoordinate(bottom.getCoordinate() + dy);
            return;
        }
        if (dragged[0]) {
            // Each edge stops at the bounds and at minSize from the opposite edge; left is clamped
            // against right's current value before right moves.
            left.setCoordinate(Math.max(bounds.left, Math.min(right.getCoordinate() - minSize, left.getCoordinate() + dx)));
        }
        if (dragged[2]) {
            right.setCoordinate(Math.min(bounds.right, Math.max(left.getCoordinate() + minSize, right.getCoordinate() + dx)));
        }
        if (dragged[1]) {
            top.setCoordinate(Math.max(bounds.top, Math.min(bottom.getCoordinate() - minSize, top.getCoordinate() + dy)));
        }
        if (dragged[3]) {
            bottom.setCoordinate(Math.min(bounds.bottom, Math.max(top.getCoordinate() + minSize, bottom.getCoordinate() + dy)));
        }
    }
}
