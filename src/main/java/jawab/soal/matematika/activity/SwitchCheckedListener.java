/*
 * Routes switch toggles to five static handlers, chosen by selector: four in DebugConfigActivity
 * and one in BottomInviteFriendsDialog. No target is stored, so each handler works only from the
 * button and its new checked state.
 */
package jawab.soal.matematika.activity;

import android.widget.CompoundButton;

import jawab.soal.matematika.dialog.BottomInviteFriendsDialog;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // Picks which switch handler runs.
    public final int selector;

    public SwitchCheckedListener(int selector) {
        this.selector = selector;
    }

    @Override
    // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.selector) {
            case 0:
                DebugConfigActivity.onServerChanged(compoundButton, isChecked);
                return;
            case 1:
                DebugConfigActivity.onLogChanged(compoundButton, isChecked);
                return;
            case 2:
                DebugConfigActivity.onPhonePrefixChanged(compoundButton, isChecked);
                return;
            case 3:
                DebugConfigActivity.onLockMaskChanged(compoundButton, isChecked);
                return;
            // Selector 4, and any value outside 0 to 3, goes to the invite dialog's do-not-show
            // handler.
            default:
                BottomInviteFriendsDialog.onDoNotShowChanged(compoundButton, isChecked);
                return;
        }
    }
}
