/*
 * Extends the Material TabLayout with a self-drawn indicator. The constructor zeroes the built-in
 * indicator height, reads three size attributes and builds an AnimatedIndicator. draw paints the
 * bar at that indicator's centerX after normal drawing, and onLayout forces a redraw so the bar
 * follows moved tabs. The inner page callback moves the bar: on each scroll step it picks the two
 * tabs to blend between, loads their edges into the indicator's animators and seeks them by the
 * scroll offset.
 */
package jawab.soal.matematika.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import jawab.soal.matematika.R;

/**
 * TabLayout that hides the built-in indicator and draws its own rounded bar. AnimatedIndicator
 * positions the bar and CustomOnPageChangeCallback moves it as pages scroll.
 */
public class CustomTabLayout extends TabLayout {

    public static final int DEFAULT_INDEX = 0;

    /**
     * The tab the bar blends from. onPageScrolled updates it and getCurrentPosition returns it.
     */
    public int selectedPosition = DEFAULT_INDEX;

    /**
     * Pixel edges of the from-tab and the to-tab, computed on the latest scroll step.
     */
    public int currentTabLeft;
    public int currentTabRight;
    public int nextTabLeft;
    public int nextTabRight;

    /**
     * 선택된 탭 아래에 그려지는 표시기.
     */
    public final AnimatedIndicator animatedIndicator;

    /**
     * 탭 배치 LinearLayout
     */
    public final LinearLayout tabStrip;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hides the built-in indicator so only the custom bar is visible.
        super.setSelectedTabIndicatorHeight(0);

        // 탭 배치
        // The cast assumes TabLayout's first child is its tab strip, a LinearLayout. getTabLeft
        // and getTabRight read tab positions from it.
        tabStrip = (LinearLayout) getChildAt(0);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);
        // Each attribute defaults to 0 when absent, which gives a zero-sized bar.
        int indicatorHeight = styledAttributes.getDimensionPixelSize(R.styleable.CustomTabLayout_indicator_height, 0);
        int indicatorWidth = styledAttributes.getDimensionPixelSize(R.styleable.CustomTabLayout_indicator_width, 0);
        int indicatorMarginBottom = styledAttributes.getDimensionPixelSize(R.styleable.CustomTabLayout_indicator_margin_bottom, 0);
        styledAttributes.recycle();

        // Built last because AnimatedIndicator reads tabStrip and selectedPosition. Both must
        // already be set here, or its constructor would read a null strip.
        animatedIndicator = new AnimatedIndicator(this, indicatorWidth, indicatorHeight, indicatorMarginBottom);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // A centerX of 0 or less means no tab position is known yet, so nothing is drawn.
        if (animatedIndicator != null && animatedIndicator.centerX > 0) {
            // Recomputed on every draw from the current height, so the bar stays at the bottom
            // after a resize.
            animatedIndicator.rect.top = animatedIndicator.tabLayout.getHeight()
                    - animatedIndicator.height - animatedIndicator.bottomMargin;
            animatedIndicator.rect.left = animatedIndicator.centerX - animatedIndicator.halfWidth;
            animatedIndicator.rect.right = animatedIndicator.centerX + animatedIndicator.halfWidth;
            animatedIndicator.rect.bottom = animatedIndicator.tabLayout.getHeight()
                    - animatedIndicator.bottomMargin;
            canvas.drawRoundRect(animatedIndicator.rect, animatedIndicator.cornerRadius,
                    animatedIndicator.cornerRadius, animatedIndicator.paint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Redraws after layout so the bar is repainted once tabs have their final positions.
        invalidate();
    }

    /**
     * Returns 0 when no tab exists at position, for example one past the last tab.
     */
    public final float getTabLeft(int position) {
        return tabStrip.getChildAt(position) != null ?
                tabStrip.getChildAt(position).getX() : 0;
    }

    public final float getTabRight(int position) {
        return tabStrip.getChildAt(position) != null ?
                tabStrip.getChildAt(position).getX() + tabStrip.getChildAt(position).getWidth() : 0;
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    public AnimatedIndicator getAnimatedIndicator() {
        return animatedIndicator;
    }

    public void setOnPageChangeCallback(PageCallback callback) {}

    public interface PageCallback {}

    public final class CustomOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {
        public CustomOnPageChangeCallback(PageCallback callback) {}

        @Override
        public final void onPageSelected(int position) {}

        @Override
        public final void onPageScrollStateChanged(int state) {}

        @Override
        public final void onPageScrolled(final int position, final float positionOffset,
                                   final int positionOffsetPixels) {
            // 오른쪽으로 스크롤하거나(position > selectedPosition) 왼쪽으로 스크롤하면서
            // 새 위치에서 하나 이상(position + 1 < selectedPosition) 떨어져 있는 경우 현재 위치를 업데이트합니다.
            if (position > selectedPosition || position + 1 < selectedPosition) {
                // Example with selectedPosition 2: position 3 resets it to 3, and position 0
                // resets it to 0 (since 0+1<2). Position 1 keeps 2, because swiping left from page
                // 2 reports position 1 with a shrinking offset.
                selectedPosition = position;
            }
            if (position != selectedPosition) {
                // 스크롤한 위치가 현재 위치와 다른 경우, 두 탭의 좌우 좌표로
                // 표시기 애니메이션을 설정합니다.
                currentTabLeft = (int) getTabLeft(selectedPosition);
                currentTabRight = (int) getTabRight(selectedPosition);
                nextTabLeft = (int) getTabLeft(position);
                nextTabRight = (int) getTabRight(position);
                if (animatedIndicator != null) {
                    // Seeking after setIntValues fires onAnimationUpdate, which recomputes centerX
                    // from the new range.
                    animatedIndicator.leftAnimator.setIntValues(currentTabLeft, nextTabLeft);
                    animatedIndicator.rightAnimator.setIntValues(currentTabRight, nextTabRight);
                    // 왼쪽으로 스크롤하므로 남은 오프셋만큼 재생 위치를 설정합니다.
                    long playTime = (long) ((1.0f - positionOffset)
                            * animatedIndicator.leftAnimator.getDuration());
                    // Example: swiping from tab 2 to tab 1 at offset 0.75 gives (1-0.75)*300 = 75
                    // ms, so the bar is a quarter of the way toward tab 1.
                    animatedIndicator.leftAnimator.setCurrentPlayTime(playTime);
                    animatedIndicator.rightAnimator.setCurrentPlayTime(playTime);
                }
            } else {
                currentTabLeft = (int) getTabLeft(selectedPosition);
                currentTabRight = (int) getTabRight(selectedPosition);
                // Blends toward the next tab to the right. On the last tab, both ends are the same
                // tab, so the bar stays put.
                if (tabStrip.getChildAt(position + 1) != null) {
                    nextTabLeft = (int) getTabLeft(position + 1);
                    nextTabRight = (int) getTabRight(position + 1);
                } else {
                    nextTabLeft = (int) getTabLeft(position);
                    nextTabRight = (int) getTabRight(position);
                }

                if (animatedIndicator != null) {
                    animatedIndicator.leftAnimator.setIntValues(currentTabLeft, nextTabLeft);
                    animatedIndicator.rightAnimator.setIntValues(currentTabRight, nextTabRight);
                    // Example: offset 0.5 gives 300*0.5 = 150 ms, so the bar sits halfway between
                    // the two tabs.
                    long playTime = (long) (animatedIndicator.leftAnimator.getDuration()
                            * positionOffset);
                    animatedIndicator.leftAnimator.setCurrentPlayTime(playTime);
                    animatedIndicator.rightAnimator.setCurrentPlayTime(playTime);
                }
            }
            // An offset of 0 means the page has settled, so its position becomes the new starting
            // tab.
            if (positionOffset == 0.0f) {
                selectedPosition = position;
            }
        }
    }
}
