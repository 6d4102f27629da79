/*
 * Routes a click on a question item to a static handler of QuestionBasicFragment, passing the
 * stored fragment, the item and the clicked view. Kind 0 goes to the helpful handler, and every
 * other kind goes to the no-help handler.
 */
package jawab.soal.matematika.fragment;

import android.view.View;

import search.Question;

// Click listener for a question item; kind selects which static handler of QuestionBasicFragment runs.
public final class QuestionClickListener implements View.OnClickListener {

    public final QuestionBasicFragment owner;
    public final Question item;
    public final int kind;

    public QuestionClickListener(QuestionBasicFragment owner, Question item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: QuestionBasicFragment.onHelpfulClicked(owner, item, view); break;
            default: QuestionBasicFragment.onNoHelpClicked(owner, item, view); break;
        }
    }
}
