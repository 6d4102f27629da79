/*
 * Forwards each animator frame to a static handler of ThumbnailPreviewFragment, along with the
 * stored l_2 value. Kind 0 routes to the expand update handler, and any other kind routes to the
 * collapse update handler.
 */
package jawab.soal.matematika.fragment;

import android.animation.ValueAnimator;

import function.l_2;

// Animator update listener; kind selects which static handler of ThumbnailPreviewFragment runs.
public final class ThumbnailAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final l_2 thumbnail;
    public final int kind;

    public ThumbnailAnimationListener(int kind, l_2 thumbnail) {
        this.kind = kind;
        this.thumbnail = thumbnail;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0: ThumbnailPreviewFragment.onExpandAnimationUpdate(thumbnail, animation); break;
            default: ThumbnailPreviewFragment.onCollapseAnimationUpdate(thumbnail, animation); break;
        }
    }
}
