package jawab.soal.matematika.view;

import android.content.DialogInterface;

// Dialog button listener; kind 0 dismisses the dialog (DebugAccessImageView's "no"), other kinds do nothing.
public final class DebugClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DebugClickListener(int kind) {
        this.kind = kind;
    }

    private final void ignoreClick(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind 0 has an action. Any other kind makes a button that does nothing when clicked.
        switch (kind) {
            case 0: dialog.dismiss(); break;
            default: break;
        }
    }
}
