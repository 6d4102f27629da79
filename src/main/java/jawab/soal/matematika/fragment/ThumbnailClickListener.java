/*
 * Sends a click to a static handler of ThumbnailPreviewFragment with the stored fragment and the
 * clicked view. Kind 0 calls the preview handler, and every other kind calls the close handler.
 */
package jawab.soal.matematika.fragment;

import android.view.View;

// Click listener; kind selects which static click handler of ThumbnailPreviewFragment runs.
public final class ThumbnailClickListener implements View.OnClickListener {

    public final ThumbnailPreviewFragment owner;
    public final int kind;

    public ThumbnailClickListener(ThumbnailPreviewFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: ThumbnailPreviewFragment.onPreviewClick(owner, view); break;
            default: ThumbnailPreviewFragment.onCloseClick(owner, view); break;
        }
    }
}
