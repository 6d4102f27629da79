/*
 * Adds a divider drawable below RecyclerView items. getItemOffsets reserves dividerHeight pixels
 * under each item that showDivider accepts, and onDrawOver paints the divider into that space
 * across the list's padded width. Subclasses choose the drawable through getDividerRes and choose
 * which items get one through showDivider.
 */
package jawab.soal.matematika.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import jawab.soal.matematika.R;

public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    protected Drawable divider;
    protected int dividerHeight;

    public CommonItemDecoration(Context context) {
        // getDividerRes is called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialized.
        divider = ContextCompat.getDrawable(context, getDividerRes());
        // The reserved gap and the drawn height both come from the drawable's intrinsic height.
        dividerHeight = divider.getIntrinsicHeight();
    }

    @DrawableRes
    public int getDividerRes() {
        return R.drawable.divider1;
    }

    public void drawDecoration(Canvas canvas, int left, int right, int top, int bottom) {
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }

    public boolean showDivider(int itemPosition) {
        return true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // A negative adapter position means the view isn't bound to an adapter item, so it gets no
        // offset.
        if (position < 0) {
            return;
        }
        if (showDivider(position)) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            // The divider starts at the child's bottom edge, which is exactly the gap that
            // getItemOffsets reserved below it.
            final int top = child.getBottom();
            if (position < 0) {
                continue;
            }
            if (showDivider(position)) {
                drawDecoration(c, left, right, top, top + dividerHeight);
            }
        }
    }
}
