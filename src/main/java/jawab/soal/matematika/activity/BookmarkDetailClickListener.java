package jawab.soal.matematika.activity;

import android.view.View;

import app.question.QuestionMark;

/**
 * The QuestionMark is fixed when the listener is built, so a click always acts on that item,
 * whatever the view shows later.
 */
public final class BookmarkDetailClickListener implements View.OnClickListener {
    // Picks which BookmarkDetailActivity handler a click is routed to.
    public final int selector;

    public final BookmarkDetailActivity activity;

    public final QuestionMark questionMark;

    public BookmarkDetailClickListener(BookmarkDetailActivity activity, QuestionMark questionMark, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.questionMark = questionMark;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 opens the image. Every other selector toggles the bookmark.
        switch (this.selector) {
            case 0:
                BookmarkDetailActivity.openImage(this.activity, this.questionMark, view);
                return;
            default:
                BookmarkDetailActivity.toggleBookmark(this.activity, this.questionMark, view);
                return;
        }
    }
}
