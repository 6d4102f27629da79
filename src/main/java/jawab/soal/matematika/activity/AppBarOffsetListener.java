/*
 * Forwards app bar offset changes to one of two activities' static handlers, chosen by selector at
 * construction. The stored BaseActivity is cast to the type that handler expects.
 */
package jawab.soal.matematika.activity;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    // Picks which activity handles the offset change.
    public final int selector;

    public final BaseActivity activity;

    public AppBarOffsetListener(BaseActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        switch (this.selector) {
            case 0:
                // Selector 0 needs the activity to be a BookmarkDetailActivity, and any other
                // selector needs a ResultActivity. A mismatched pair throws ClassCastException on
                // the first offset change.
                BookmarkDetailActivity.onOffsetChanged((BookmarkDetailActivity) this.activity, appBarLayout, verticalOffset);
                return;
            default:
                ResultActivity.onAppBarOffsetChanged((ResultActivity) this.activity, appBarLayout, verticalOffset);
                return;
        }
    }
}
