/*
 * Stacks an ImageView and a CropOverlayView, both at full size. Setting or turning the picture, or
 * changing the scale type, marks the box as pending and asks for a layout. onLayout then reads
 * where the image matrix put the picture and hands those bounds to the overlay, which centres its
 * box again. getCroppedImage works the other way: it maps the overlay's box back through the
 * inverted image matrix into the pixels of the shown bitmap.
 */
package com.evlazo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import gesture.DoubleTapListener;

/**
 * The crop screen's image with its crop box: the picture (turned by rotatedDegree) under an
 * overlay whose box the user drags; getCroppedImage cuts the part of the picture under the box.
 */
public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView cropOverlayView;
    /** The picture as set, before any rotation. */
    public Bitmap bitmap;
    /**
     * The bitmap on screen: bitmap itself, or a turned copy of it.
     */
    private Bitmap shown;
    private int rotatedDegree;
    /**
     * Tells onLayout to rebuild the box even when this view's size has not changed.
     */
    private boolean boxPending;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        cropOverlayView = new CropOverlayView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(cropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap source) {
        bitmap = source;
        rotatedDegree = 0;
        show(source);
    }

    /** Turns the picture by degree (clockwise) and puts the crop box back on it. */
    public void rotateImage(int degree) {
        if (bitmap == null) {
            return;
        }
        // Keeps the total in 0..359, even for negative turns: from 0, a turn of -90 gives 270;
        // from 270, a turn of +180 gives 90.
        rotatedDegree = ((rotatedDegree + degree) % 360 + 360) % 360;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotatedDegree);
        // Always turns the original bitmap by the total angle, so each call makes a fresh copy
        // from bitmap and never from shown.
        show(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private void show(Bitmap picture) {
        shown = picture;
        imageView.setImageBitmap(picture);
        boxPending = true;
        requestLayout();
    }

    public int getRotatedDegree() {
        return rotatedDegree;
    }

    public ImageView.ScaleType getScaleType() {
        return imageView.getScaleType();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
        boxPending = true;
        requestLayout();
    }

    public CropOverlayView getCropOverlayView() {
        return cropOverlayView;
    }

    public void setImageDoubleTapListener(DoubleTapListener listener) {
        cropOverlayView.setDoubleTapListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when there is a picture; changed covers a change in this view's size or
        // position.
        if ((boxPending || changed) && shown != null) {
            boxPending = false;
            cropOverlayView.setImageBounds(imageBounds());
        }
    }

    /** Where the picture lies in this view, cut to the view. */
    private RectF imageBounds() {
        // Maps the picture's own rectangle through the ImageView's matrix into view coordinates;
        // if it lies wholly outside the view, the whole view is used.
        RectF bounds = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        imageView.getImageMatrix().mapRect(bounds);
        if (!bounds.intersect(0, 0, getWidth(), getHeight())) {
            bounds.set(0, 0, getWidth(), getHeight());
        }
        return bounds;
    }

    /** The part of the (turned) picture under the crop box, or null when there is no picture. */
    public Bitmap getCroppedImage() {
        if (shown == null || shown.isRecycled()) {
            return null;
        }
        // Maps the box back into picture pixels. For example, at scale 0.5 with no offset, a box
        // from 100 to 300 becomes 200 to 600.
        RectF box = new RectF(cropOverlayView.getBox());
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapRect(box);
        int left = Math.max(0, (int) box.left);
        int top = Math.max(0, (int) box.top);
        // Left and top are truncated and right and bottom are rounded up, then all four are
        // clamped to the bitmap.
        int right = Math.min(shown.getWidth(), (int) Math.ceil(box.right));
        int bottom = Math.min(shown.getHeight(), (int) Math.ceil(box.bottom));
        if (right <= left || bottom <= top) {
            // When the box has no overlap with the picture, the whole shown picture is returned,
            // not null.
            return shown;
        }
        return Bitmap.createBitmap(shown, left, top, right - left, bottom - top);
    }
}
