package jawab.soal.matematika.activity;

import android.view.View;

import app.question.QuestionMark;
import jawab.soal.matematika.db.AppDatabase;
import kotlin.Pair;
import util.ViewHelpersKt;

/**
 * The QuestionMark is fixed when the listener is built, so a click always acts on that item,
 * whatever the view shows later.
 */
public final class BookmarkDetailClickListener implements View.OnClickListener {
    // Picks which of the screen's clicks this is: the image or the star.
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
                // As the activity's image click: the image opens full screen.
                ViewHelpersKt.startActivityNoAnimation(this.activity, ImageActivity.class, new Pair<>("url", this.questionMark.getImageUrl()));
                return;
            default:
                // As the activity's star click: the stored bookmark follows the star.
                boolean selected = !view.isSelected();
                AppDatabase db = AppDatabase.Companion.getINSTANCE();
                if (db != null && !selected) db.questionMarkDao().deleteById(this.questionMark.getQuestionId());
                else if (db != null) db.questionMarkDao().insert(this.questionMark);
                view.setSelected(selected);
                return;
        }
    }
}
