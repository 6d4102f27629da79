/*
 * Finds where a width by height area sits inside a box: shrunk by the tighter of the two ratios,
 * never enlarged, and centered on the axis with room to spare.
 */
package scale;

import android.graphics.Rect;

public final class RectFit {
    /** Scales a width x height area down to fit the bounds, keeping its ratio, and centers it. */
    public static Rect fitRect(int width, int height, int maxWidth, int maxHeight) {
        double widthScale;
        double heightScale;
        double fittedWidth;
        double fittedHeight;
        // A side that already fits gets an infinite scale, so the comparison below always picks a
        // side that overflows. If neither side overflows, the size is kept.
        if (maxWidth < width) {
            widthScale = (double) maxWidth / width;
        } else {
            widthScale = Double.POSITIVE_INFINITY;
        }
        if (maxHeight < height) {
            heightScale = (double) maxHeight / height;
        } else {
            heightScale = Double.POSITIVE_INFINITY;
        }
        if (widthScale == Double.POSITIVE_INFINITY && heightScale == Double.POSITIVE_INFINITY) {
            fittedHeight = height;
            fittedWidth = width;
        } else if (widthScale <= heightScale) {
            fittedWidth = maxWidth;
            fittedHeight = height * fittedWidth / width;
        } else {
            fittedHeight = maxHeight;
            fittedWidth = width * fittedHeight / height;
        }
        int left = 0;
        int top;
        // Continuing the example, top = (200-100)/2 = 50, giving Rect(0, 50, 200, 150). An area
        // that fits, such as 100 by 50, is centered on both axes at left 50, top 75.
        if (fittedWidth == maxWidth) {
            top = (int) Math.round((maxHeight - fittedHeight) / 2.0d);
        } else if (fittedHeight == maxHeight) {
            left = (int) Math.round((maxWidth - fittedWidth) / 2.0d);
            top = 0;
        } else {
            left = (int) Math.round((maxWidth - fittedWidth) / 2.0d);
            top = (int) Math.round((maxHeight - fittedHeight) / 2.0d);
        }
        // Right and bottom use ceil, so a fractional fitted size is not cut short.
        return new Rect(left, top, ((int) Math.ceil(fittedWidth)) + left, ((int) Math.ceil(fittedHeight)) + top);
    }
}
