/*
 * Routes clicks for three survey-related screens through one class. The selector picks the
 * handler, and data and owner are cast to what that handler needs: string arrays with activities,
 * or a view holder with its adapter.
 */
package jawab.soal.matematika.activity;

import android.view.View;

import jawab.soal.matematika.adapter.SurveyAdapter;

public final class SurveyClickListener implements View.OnClickListener {
    // Picks which click handler runs.
    public final int selector;

    public final Object data;

    public final Object owner;

    public SurveyClickListener(int selector, Object data, Object owner) {
        this.selector = selector;
        this.data = data;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                IdentifySelectActivity.onNextClick((String[]) this.data, (IdentifySelectActivity) this.owner, view);
                return;
            case 1:
                SurveyActivity.onSubmitClick((SurveyActivity) this.owner, (String[]) this.data, view);
                return;
            default:
                SurveyAdapter.SurveyItemViewHolder.handleClick((SurveyAdapter.SurveyItemViewHolder) this.data, (SurveyAdapter) this.owner, view);
                return;
        }
    }

    /**
     * Shortcut for the survey submit button that fixes selector at 1, so owner and data are always
     * read as a SurveyActivity and a String array.
     */
    public SurveyClickListener(SurveyActivity owner, String[] data) {
        this.selector = 1;
        this.owner = owner;
        this.data = data;
    }
}
