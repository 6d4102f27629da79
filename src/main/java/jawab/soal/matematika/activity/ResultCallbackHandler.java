/*
 * One object type serves five callback interfaces for several screens and fragments, and target
 * holds whatever the chosen callback needs, cast on use. Only onActivityResult reads selector,
 * switching over six result handlers. The corner, tab and scroll callbacks ignore selector and
 * assume target is a RectF, a SingleQuestionResultFragment or a QuestionBasicFragment. An instance
 * therefore works only through the interface whose target type it was built with.
 */
package jawab.soal.matematika.activity;

import android.graphics.RectF;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.tabs.TabLayout;

import geometry.CornerRadius;
import geometry.RelativeCornerRadius;
import jawab.soal.matematika.fragment.BaseAdFragment;
import jawab.soal.matematika.fragment.QuestionBasicFragment;
import jawab.soal.matematika.fragment.SingleQuestionResultFragment;
import ui.CallbackSource;

public final class ResultCallbackHandler implements ActivityResultCallback, NestedScrollView.OnScrollChangeListener, com.google.android.material.tabs.d_2.b, com.google.android.material.shape.a_2.c_2,
        CallbackSource.Callback {
    // Picks which activity result handler runs.
    public final int selector;

    /**
     * Untyped so one class can carry an activity, a fragment or a RectF. A wrong type surfaces as
     * ClassCastException in whichever callback casts it.
     */
    public final Object target;

    public ResultCallbackHandler(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    // Turns a corner size into one relative to the bounds held in target.
    @Override // com.google.android.material.shape.a_2.c_2
    public CornerRadius a(CornerRadius cornerRadius) {
        // A relative size is returned unchanged. Otherwise the size measured against the bounds is
        // divided by the shorter side, so a size of 20 on a 100 by 40 rectangle becomes 0.5.
        return cornerRadius instanceof RelativeCornerRadius ? (RelativeCornerRadius) cornerRadius : new RelativeCornerRadius(
                cornerRadius.getSize((RectF) this.target)
                        / Math.min(((RectF) this.target).width(), ((RectF) this.target).height()));
    }

    @Override // com.google.android.material.tabs.d_2.b
    public void e(TabLayout.Tab tab, int position) {
        SingleQuestionResultFragment.initTabTitle((SingleQuestionResultFragment) this.target, tab, position);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object result) {
        switch (this.selector) {
            case 0:
                SettingsActivity.handleActivityResult((SettingsActivity) this.target, (ActivityResult) result);
                return;
            case 1:
                SplashActivity.handleResult((SplashActivity) this.target, (ActivityResult) result);
                return;
            case 2:
                VipIntroActivity.handleActivityResult((VipIntroActivity) this.target, (ActivityResult) result);
                return;
            case 3:
                VipRestrictActivity.handleActivityResult((VipRestrictActivity) this.target, (ActivityResult) result);
                return;
            case 4:
                WelcomeActivity.handleActivityResult((WelcomeActivity) this.target, (ActivityResult) result);
                return;
            // Selector 5, and any value above it or below 0, sends the result to a BaseAdFragment.
            default:
                BaseAdFragment.handleActivityResult((BaseAdFragment) this.target, (ActivityResult) result);
                return;
        }
    }

    @Override // androidx.core.widget.NestedScrollView.OnScrollChangeListener
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        QuestionBasicFragment.onScrollChanged((QuestionBasicFragment) this.target, nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
    }
}
