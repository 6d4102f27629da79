/*
 * Setting it on a view makes the view clickable while clicks do nothing.
 */
package jawab.soal.matematika.view;

import android.view.View;

// A no-op click listener.
public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {}
}
