package jawab.soal.matematika.fragment;

import android.content.DialogInterface;

import jawab.soal.matematika.dialog.BottomInviteFriendsDialog;
import jawab.soal.matematika.dialog.RewardUnlimitedCardDialog;

// Shared dismiss listener; kind selects which dialog's static dismiss handler receives the dialog.
public final class DismissDispatchListener implements DialogInterface.OnDismissListener {

    public final int kind;

    public DismissDispatchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Only 0 and 1 pick their own dialogs. Every other kind falls through to
        // RewardUnlimitedCardDialog.trackClose, so an unknown value is never ignored.
        switch (kind) {
            case 0: InviteDialogFragment.trackDismiss(dialog); break;
            case 1: BottomInviteFriendsDialog.onDismissClosed(dialog); break;
            default: RewardUnlimitedCardDialog.trackClose(dialog); break;
        }
    }
}
