/*
 * Holds the geometry, the paint and the two animators for the rounded bar that CustomTabLayout
 * draws under its tabs. CustomTabLayout's page callback loads tab edges into both animators and
 * seeks them. Each seek calls onAnimationUpdate here, which turns the animated left and right
 * edges into centerX and invalidates the bar's area. CustomTabLayout.draw then reads centerX,
 * halfWidth, height, bottomMargin, cornerRadius and paint to paint the bar.
 */
package jawab.soal.matematika.view;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import jawab.soal.matematika.R;

/**
 * 自定义标签指示器
 */
public final class AnimatedIndicator implements ValueAnimator.AnimatorUpdateListener {
    public final CustomTabLayout tabLayout;

    public final Paint paint;
    public final RectF rect;
    public final Rect dirtyRect;
    public final ValueAnimator leftAnimator;
    public final ValueAnimator rightAnimator;
    public final int halfWidth;
    public final int height;
    public final int bottomMargin;
    public final int cornerRadius;

    public int left;
    public int centerX;

    public AnimatedIndicator(CustomTabLayout tabLayout, int indicatorWidth, int indicatorHeight, int bottomMargin) {
        this.tabLayout = tabLayout;
        // The indicator_width value is stored as the half-width, and draw spans centerX ±
        // halfWidth, so a width of 20 px gives a 40 px bar.
        halfWidth = indicatorWidth;
        height = indicatorHeight;
        this.bottomMargin = bottomMargin;

        LinearInterpolator animatorInterpolator = new LinearInterpolator();

        leftAnimator = new ValueAnimator();
        leftAnimator.setDuration(300);
        // Both animators share this listener, and each update reads both animated values, so the
        // left and right edges must be seeked together.
        leftAnimator.addUpdateListener(this);
        leftAnimator.setInterpolator(animatorInterpolator);

        rightAnimator = new ValueAnimator();
        rightAnimator.setDuration(300);
        rightAnimator.addUpdateListener(this);
        rightAnimator.setInterpolator(animatorInterpolator);

        // 초기화 지표
        rect = new RectF();
        dirtyRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // 지표 값 초기 단부
        left = (int) tabLayout.getTabLeft(tabLayout.getCurrentPosition());
        tabLayout.getTabRight(tabLayout.getCurrentPosition());

        final ViewGroup tabContent = tabLayout.tabStrip;
        // Starts centerX at the middle of the selected tab, or 0 if that tab doesn't exist yet.
        // draw paints nothing while centerX is 0 or less.
        centerX = (int) (tabContent.getChildAt(tabLayout.getCurrentPosition()) != null ?
                tabContent.getChildAt(tabLayout.getCurrentPosition()).getX() +
                        tabContent.getChildAt(tabLayout.getCurrentPosition()).getWidth() / 2 : 0);

        // A radius of half the height makes both ends of the bar fully round.
        cornerRadius = indicatorHeight / 2;

        // draw recomputes all four edges of rect before every paint.
        rect.top = tabLayout.getHeight() - indicatorHeight - 20;
        rect.bottom = tabLayout.getHeight() - 20;


        paint.setColor(tabLayout.getContext().getResources().getColor(R.color.blue80));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        left = (int) leftAnimator.getAnimatedValue();
        int right = (int) rightAnimator.getAnimatedValue();
        // The bar follows the midpoint of the two edges, so left 100 and right 300 give centerX
        // 200.
        centerX = (left + right) / 2;
        // Limits invalidation to the band where the bar now sits, instead of redrawing the whole
        // tab layout.
        dirtyRect.top = tabLayout.getHeight() - height - bottomMargin;
        dirtyRect.left = centerX - halfWidth;
        dirtyRect.right = centerX + halfWidth;
        dirtyRect.bottom = tabLayout.getHeight() - bottomMargin;
        tabLayout.invalidate(dirtyRect);
    }
}
